/*
 * Reaches an optional shoulder-camera mod purely through reflection: on first use it looks up the
 * API singleton, its camera accessors and three camera offset config values, and caches those
 * Method handles and value objects. Every public method checks isInstalled first, which runs that
 * lookup once and records the outcome in checked. The query methods fall back to coupled or null,
 * and the setters do nothing, whenever the mod is absent or a reflective call throws.
 */
package com.ralterix.controllersupport.client;

import com.ralterix.controllersupport.ControllerSupportMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Optional, reflection-only compatibility with Shoulder Surfing Reloaded. Detected at
 * runtime by class presence — there is no compile-time dependency, and all access
 * degrades gracefully to a safe no-op when it is absent.
 */
public final class ShoulderSurfingCompat {
    private static final String API_CLASS = "com.github.exopandora.shouldersurfing.api.client.ShoulderSurfing";
    private static final String CONFIG_CLASS = "com.github.exopandora.shouldersurfing.config.Config";
    private static final String[] OFFSET_FIELDS = {"offsetX", "offsetY", "offsetZ"};

    /**
     * Once set to 1 or -1 it never changes, so detection runs at most once.
     */
    private static int checked = 0; // 0 unknown, 1 present, -1 absent
    private static Method getInstanceMethod;
    private static Method resetStateMethod;
    private static Method isCameraDecoupledMethod;
    private static Method isFreeLookingMethod;
    private static Method getCameraMethod;
    private static Method camGetXRot;
    private static Method camSetXRot;
    private static Method camGetYRot;
    private static Method camSetYRot;
    /**
     * Holds the objects read from the offsetX, offsetY and offsetZ fields; resetCamera calls
     * getDefault and set on each of them.
     */
    private static Object[] offsetValues;
    private static Method offsetGetDefaultMethod;
    private static Method offsetSetMethod;

    private ShoulderSurfingCompat() {
    }

    public static boolean isInstalled() {
        ensureChecked();
        return checked == 1;
    }

    private static void ensureChecked() {
        if (checked != 0) {
            return;
        }
        try {
            Class<?> apiClass = Class.forName(API_CLASS);
            getInstanceMethod = apiClass.getMethod("getInstance");
            // Later lookups go through the declared return types of getInstance and getCamera, so
            // only the API's method names are relied on, not its implementation classes.
            Class<?> apiInterface = getInstanceMethod.getReturnType();
            resetStateMethod = apiInterface.getMethod("resetState");
            isCameraDecoupledMethod = apiInterface.getMethod("isCameraDecoupled");
            isFreeLookingMethod = apiInterface.getMethod("isFreeLooking");
            getCameraMethod = apiInterface.getMethod("getCamera");
            Class<?> cameraInterface = getCameraMethod.getReturnType();
            camGetXRot = cameraInterface.getMethod("getXRot");
            camSetXRot = cameraInterface.getMethod("setXRot", float.class);
            camGetYRot = cameraInterface.getMethod("getYRot");
            camSetYRot = cameraInterface.getMethod("setYRot", float.class);

            // Camera offset config values.
            Class<?> configClass = Class.forName(CONFIG_CLASS);
            Object clientConfig = configClass.getField("CLIENT").get(null);
            offsetValues = new Object[OFFSET_FIELDS.length];
            for (int i = 0; i < OFFSET_FIELDS.length; i++) {
                Field field = clientConfig.getClass().getDeclaredField(OFFSET_FIELDS[i]);
                // getDeclaredField plus setAccessible lets the fields be non-public, but they must
                // be declared directly on the runtime class of CLIENT, not on a superclass.
                field.setAccessible(true);
                offsetValues[i] = field.get(clientConfig);
            }
            // getDefault and set are taken from offsetX's class and reused for all three values; a
            // null offsetX throws here and marks the mod absent.
            offsetGetDefaultMethod = offsetValues[0].getClass().getMethod("getDefault");
            offsetSetMethod = offsetValues[0].getClass().getMethod("set", Object.class);

            checked = 1;
            ControllerSupportMod.LOGGER.info("Shoulder Surfing Reloaded detected, camera reset available.");
        } catch (Throwable t) {
            // Any failure, even one after the API class was found, lands here, so isInstalled
            // stays false although some Method fields were already filled.
            checked = -1;
            ControllerSupportMod.LOGGER.info("Shoulder Surfing Reloaded not present, SSR support disabled.");
        }
    }

    /** True unless SSR's camera is decoupled or free-looking. */
    public static boolean isCameraCoupled() {
        if (!isInstalled()) {
            return true; // without SSR the camera follows the player rotation as usual
        }
        try {
            Object instance = getInstanceMethod.invoke(null);
            if (instance == null) {
                return true;
            }
            boolean decoupled = (boolean) isCameraDecoupledMethod.invoke(instance);
            boolean freeLooking = (boolean) isFreeLookingMethod.invoke(instance);
            // Coupled only when neither flag is set; an exception from either call also counts as
            // coupled.
            return !decoupled && !freeLooking;
        } catch (Throwable t) {
            return true;
        }
    }

    /** Current SSR camera rotation as {xRot, yRot}, or null when unavailable. */
    public static float[] getCameraRotation() {
        if (!isInstalled()) {
            return null;
        }
        try {
            // If getInstance returns null, invoking getCamera on a null target throws and the
            // catch returns null.
            Object camera = getCameraMethod.invoke(getInstanceMethod.invoke(null));
            if (camera == null) {
                return null;
            }
            return new float[] {(float) camGetXRot.invoke(camera), (float) camGetYRot.invoke(camera)};
        } catch (Throwable t) {
            return null;
        }
    }

    /** Writes the SSR camera rotation. */
    public static void setCameraRotation(float xRot, float yRot) {
        if (!isInstalled()) {
            return;
        }
        try {
            Object camera = getCameraMethod.invoke(getInstanceMethod.invoke(null));
            if (camera == null) {
                return;
            }
            // X is written before Y, so if the second call throws, the X change stays while Y
            // keeps its old value.
            camSetXRot.invoke(camera, xRot);
            camSetYRot.invoke(camera, yRot);
        } catch (Throwable ignored) {
            // Same contract as isCameraCoupled/getCameraRotation: failure degrades to a no-op.
        }
    }

    /**
     * Resets SSR's camera state via its own {@code resetState()}, then restores the
     * camera offset config values to their defaults.
     */
    public static void resetCamera() {
        if (!isInstalled()) {
            return;
        }
        try {
            Object instance = getInstanceMethod.invoke(null);
            if (instance != null) {
                resetStateMethod.invoke(instance);
            }
        } catch (Throwable t) {
            ControllerSupportMod.LOGGER.warn("Failed to reset Shoulder Surfing camera state.", t);
        }

        // Runs in its own try, so offsets are restored even when resetState failed; an exception
        // on one offset stops the loop and leaves the later ones unchanged.
        try {
            for (Object value : offsetValues) {
                if (value != null) {
                    Object def = offsetGetDefaultMethod.invoke(value);
                    offsetSetMethod.invoke(value, def);
                }
            }
            ControllerSupportMod.LOGGER.info("Shoulder Surfing camera offsets restored to defaults.");
        } catch (Throwable t) {
            ControllerSupportMod.LOGGER.warn("Failed to reset Shoulder Surfing camera offsets.", t);
        }
    }
}
