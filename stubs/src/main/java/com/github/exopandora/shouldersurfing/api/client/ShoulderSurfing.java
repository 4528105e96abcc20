// Stand-in for the optional Shoulder Surfing mod (not available here): its camera, which can be
// decoupled from the player's facing or free-looking, and its state reset.
package com.github.exopandora.shouldersurfing.api.client;

public class ShoulderSurfing {
    private static final ShoulderSurfing INSTANCE = new ShoulderSurfing();

    public boolean decoupled;
    public boolean freeLooking;
    public int resets;
    private final Camera camera = new Camera();

    public static ShoulderSurfing getInstance() {
        return INSTANCE;
    }

    public void resetState() {
        freeLooking = false;
        resets++;
    }

    public boolean isCameraDecoupled() {
        return decoupled;
    }

    public boolean isFreeLooking() {
        return freeLooking;
    }

    public Camera getCamera() {
        return camera;
    }

    public static class Camera {
        private float xRot;
        private float yRot;

        public float getXRot() {
            return xRot;
        }

        public void setXRot(float xRot) {
            this.xRot = xRot;
        }

        public float getYRot() {
            return yRot;
        }

        public void setYRot(float yRot) {
            this.yRot = yRot;
        }
    }
}
