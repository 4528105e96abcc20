package standin;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.system.JNI;
import org.lwjgl.system.Library;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.SharedLibrary;

/**
 * Stand-in control for runs and tests: chooses which virtual pads the stand-in Windows DLLs
 * (stubs/src/main/c, built into stubs/target/natives) show, makes their writes fail, and reads
 * back what the mod wrote. Needs -Dorg.lwjgl.librarypath pointing at that natives folder.
 * By default nothing is present.
 */
public final class VirtualHid {
    private VirtualHid() {}

    private static final SharedLibrary LIB = Library.loadNative(VirtualHid.class, "", "winstub");

    private static long fn(String name) {
        long address = LIB.getFunctionAddress(name);
        if (address == 0L) throw new IllegalStateException("libwinstub lacks " + name);
        return address;
    }

    private static final long RESET = fn("vh_reset"), CLEAR = fn("vh_clear_records");
    private static final long ADD_DUALSENSE = fn("vh_add_dualsense"), ADD_PAD = fn("vh_add_pad");
    private static final long ADD_REGISTRY = fn("vh_add_registry_device");
    private static final long SET_XINPUT = fn("vh_set_xinput"), FAIL_WRITES = fn("vh_fail_writes");
    private static final long SCANS = fn("vh_scans"), OPEN_LISTS = fn("vh_open_lists"), REPORT_COUNT = fn("vh_report_count");
    private static final long REPORT_LEN = fn("vh_report_len"), REPORT_DATA = fn("vh_report_data");
    private static final long XINPUT_COUNT = fn("vh_xinput_count"), XINPUT = fn("vh_xinput");

    /** Nothing present, XInput slot 0 disconnected, writes succeed, records cleared. */
    public static void reset() {
        JNI.invokeV(RESET);
    }

    /** Adds a DualSense (vid_054c&pid_0ce6): 48-byte report 0x02 on USB, 78-byte 0x31 on Bluetooth. */
    public static void addDualSense(boolean bluetooth) {
        added(JNI.invokeI(bluetooth ? 1 : 0, ADD_DUALSENSE));
    }

    /** Adds an Xbox or licensed pad; its product string is also its description (null: neither). */
    public static void addPad(int vid, int pid, String product) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            added(JNI.invokePI(product == null ? 0L : MemoryUtil.memAddress(stack.UTF16(product)), vid, pid, ADD_PAD));
        }
    }

    /** Adds a device entry seen only by the registry fallback, e.g. ("USB\\VID_0E6F&PID_02A1", "Xbox Controller"). */
    public static void addRegistryDevice(String hardwareId, String description) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            added(JNI.invokePPI(MemoryUtil.memAddress(stack.UTF16(hardwareId)),
                    MemoryUtil.memAddress(stack.UTF16(description)), ADD_REGISTRY));
        }
    }

    private static void added(int ok) {
        if (ok == 0) throw new IllegalStateException("at most 16 virtual devices");
    }

    /** Connects or disconnects XInput slot 0. */
    public static void setXInputConnected(boolean connected) {
        JNI.invokeV(connected ? 1 : 0, SET_XINPUT);
    }

    /** While set, every WriteFile and HidD_SetOutputReport fails (ERROR_DEVICE_NOT_CONNECTED). */
    public static void failWrites(boolean fail) {
        JNI.invokeV(fail ? 1 : 0, FAIL_WRITES);
    }

    /** Every report a device accepted through WriteFile or HidD_SetOutputReport, in order. */
    public static List<byte[]> reports() {
        List<byte[]> out = new ArrayList<>();
        int n = JNI.invokeI(REPORT_COUNT);
        for (int i = 0; i < n; i++) {
            byte[] report = new byte[JNI.invokeI(i, REPORT_LEN)];
            MemoryUtil.memByteBuffer(JNI.invokeP(i, REPORT_DATA), report.length).get(report);
            out.add(report);
        }
        return out;
    }

    /** {slot, leftMotor, rightMotor} of every XInputSetState call, to a connected slot or not, in order. */
    public static List<int[]> xinputStates() {
        List<int[]> out = new ArrayList<>();
        int n = JNI.invokeI(XINPUT_COUNT);
        for (int i = 0; i < n; i++) {
            out.add(new int[] {JNI.invokeI(i, 0, XINPUT), JNI.invokeI(i, 1, XINPUT), JNI.invokeI(i, 2, XINPUT)});
        }
        return out;
    }

    /** Number of SetupDiGetClassDevsW calls since the last reset or clearRecords. */
    public static int scans() {
        return JNI.invokeI(SCANS);
    }

    /** Number of SetupDiGetClassDevsW lists not yet released with SetupDiDestroyDeviceInfoList. */
    public static int openLists() {
        return JNI.invokeI(OPEN_LISTS);
    }

    /** Clears the reports, XInput states and scan count; devices stay. */
    public static void clearRecords() {
        JNI.invokeV(CLEAR);
    }
}
