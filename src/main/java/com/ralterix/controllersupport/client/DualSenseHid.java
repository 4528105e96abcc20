package com.ralterix.controllersupport.client;

import com.ralterix.controllersupport.ControllerSupportMod;

import java.nio.ByteBuffer;
import java.util.Locale;

import net.minecraft.util.Mth;

import org.lwjgl.system.JNI;
import org.lwjgl.system.Library;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.SharedLibrary;

/**
 * Drives DualSense rumble, trigger effects and the light bar by writing HID
 * output reports through the Windows SetupAPI, HID and kernel32 functions,
 * called via LWJGL's JNI helpers.
 *
 * fillUsb/fillBt are the only methods that must change when the output
 * report layout does.
 */
public final class DualSenseHid {
    private DualSenseHid() {}

    /**
     * ensureLoaded sets checked before loading, so a failed load is never retried. After that,
     * unavailable keeps isAvailable false for the rest of the process.
     */
    private static boolean checked;
    private static boolean unavailable;
    /**
     * These are function addresses from the three system libraries. If any resolves to zero, the
     * channel is marked unavailable.
     */
    private static long getClassDevs, enumIfaces, getDetail, destroyList;
    private static long getGuid, getPreparsed, getCaps, freePreparsed;
    private static long createFile, closeHandle, writeFile, getLastError;
    private static long setOutputReport;

    /** HID device handle, or -1 when not open. */
    private static long handle = -1;
    /** Output report length queried from HIDP_CAPS (OutputReportByteLength). */
    private static int outLen;
    /**
     * probe sets this from whichever report layout the device accepted, and closeDevice resets it.
     */
    private static boolean bluetooth;
    /**
     * This is a 4-bit sequence counter for bluetooth reports. fillBt writes it into the high
     * nibble of byte 1 and advances it modulo 16.
     */
    private static int btSeq;

    /**
     * This is the earliest time of the next scan. It is set on every scan attempt and by
     * dropDevice, so a missing or failing pad is looked for at most once per interval.
     */
    private static long nextScanNano;
    /**
     * Limits the scan summary to one log line until a device opens again.
     */
    private static boolean scanLogged;
    private static int lightR, lightG, lightB;
    /**
     * Starts true and is set again on close, so a newly opened device receives the colour with its
     * first report.
     */
    private static boolean lightDirty = true;

    /** Last commanded rumble level, 0-255. */
    private static int lastMotor;

    /** Trigger effect state (0 = off): right and left mode plus 10 parameter bytes each. */
    private static int trigModeR, trigModeL;
    /**
     * Fixed at 10 bytes. paramsEqual and copyParams read exactly 10 entries from any non-null
     * source array.
     */
    private static final byte[] trigParamsR = new byte[10];
    private static final byte[] trigParamsL = new byte[10];

    /** Rescan interval when no pad is found — plug-in detection latency. */
    private static final long RESCAN_INTERVAL_NANO = 5_000_000_000L;

    /**
     * Returns true while a handle is open. Otherwise it scans at most once per
     * RESCAN_INTERVAL_NANO, so calling it every frame costs only a time check between scans.
     */
    public static boolean isAvailable() {
        ensureLoaded();
        if (unavailable) return false;
        if (handle >= 0) return true;
        long now = System.nanoTime();
        if (now < nextScanNano) return false;
        nextScanNano = now + RESCAN_INTERVAL_NANO;
        tryOpen();
        return handle >= 0;
    }

    /** Sets both rumble motors at once and sends a report. */
    public static void setMotors(float s) {
        if (handle < 0) return;
        // s = 0.5 gives (int) 127.5 = 127, truncated rather than rounded. Both motors get the same
        // byte.
        lastMotor = Mth.m_14045_((int) (s * 255.0f), 0, 255);
        sendReport();
    }

    /**
     * Sets the effects of both triggers; a null parameter array counts as all
     * zeros. Sends a report only on change and only while a device is open.
     */
    public static void setTriggers(int modeR, byte[] paramsR, int modeL, byte[] paramsL) {
        // A non-null parameter array must hold at least 10 bytes. Only its first 10 are read.
        if (modeR == trigModeR && modeL == trigModeL
                && paramsEqual(paramsR, trigParamsR) && paramsEqual(paramsL, trigParamsL)) {
            return;
        }
        // Each mode is stored masked to one byte, since it is written into a single report byte.
        trigModeR = modeR & 0xFF;
        trigModeL = modeL & 0xFF;
        copyParams(paramsR, trigParamsR);
        copyParams(paramsL, trigParamsL);
        // Without an open device the new state is kept, and it goes out with the first report
        // after a device opens.
        if (handle >= 0) {
            sendReport(); // keeps the current motor level
        }
    }

    /**
     * Treats a null source as ten zero bytes, matching copyParams, so passing null twice counts as
     * no change.
     */
    private static boolean paramsEqual(byte[] src, byte[] dst) {
        for (int i = 0; i < 10; i++) {
            byte s = src == null ? (byte) 0 : src[i];
            if (s != dst[i]) return false;
        }
        return true;
    }

    private static void copyParams(byte[] src, byte[] dst) {
        for (int i = 0; i < 10; i++) {
            dst[i] = src == null ? (byte) 0 : src[i];
        }
    }

    /** Builds the report (with motor state + current effect) and sends it. */
    private static void sendReport() {
        // The buffer is zero-filled, so every byte the builders do not write goes out as zero.
        boolean ok;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer rep = stack.calloc(outLen);
            if (bluetooth) fillBt(rep, lastMotor);
            else fillUsb(rep, lastMotor);
            ok = write(handle, rep);
        } catch (Throwable t) {
            ok = false;
        }
        if (!ok) {
            ControllerSupportMod.LOGGER.info("DualSense HID send failed, dropping device.");
            dropDevice();
        } else {
            // Cleared only after a successful write. On failure, dropDevice leaves it set.
            lightDirty = false; // reports carry the light bar as well
        }
    }

    /**
     * Only records the colour and marks it dirty. Nothing is sent until the next report.
     */
    public static void setLightBar(int r, int g, int b) {
        if (r == lightR && g == lightG && b == lightB) return;
        lightR = r; lightG = g; lightB = b;
        lightDirty = true;
    }

    /**
     * True only while a device is open, since reports need a handle.
     */
    public static boolean needsLightUpdate() {
        return handle >= 0 && lightDirty;
    }

    /** Clears rumble and trigger effects, sends that state, then closes the device. */
    public static void stopAndClose() {
        // State is cleared before sendReport so the last report carries zero motors and no trigger
        // effect. If that send fails, dropDevice has already closed the handle and closeDevice
        // does nothing.
        if (handle >= 0) {
            trigModeR = 0;
            trigModeL = 0;
            copyParams(null, trigParamsR);
            copyParams(null, trigParamsL);
            lastMotor = 0;
            sendReport();
            closeDevice();
        }
    }

    private static void ensureLoaded() {
        if (checked) return;
        checked = true;
        try {
            SharedLibrary su = Library.loadNative(DualSenseHid.class, "", "setupapi");
            SharedLibrary hd = Library.loadNative(DualSenseHid.class, "", "hid");
            SharedLibrary k32 = Library.loadNative(DualSenseHid.class, "", "kernel32");
            getClassDevs = su.getFunctionAddress("SetupDiGetClassDevsW");
            enumIfaces = su.getFunctionAddress("SetupDiEnumDeviceInterfaces");
            getDetail = su.getFunctionAddress("SetupDiGetDeviceInterfaceDetailW");
            destroyList = su.getFunctionAddress("SetupDiDestroyDeviceInfoList");
            getGuid = hd.getFunctionAddress("HidD_GetHidGuid");
            getPreparsed = hd.getFunctionAddress("HidD_GetPreparsedData");
            getCaps = hd.getFunctionAddress("HidP_GetCaps");
            freePreparsed = hd.getFunctionAddress("HidD_FreePreparsedData");
            createFile = k32.getFunctionAddress("CreateFileW");
            closeHandle = k32.getFunctionAddress("CloseHandle");
            writeFile = k32.getFunctionAddress("WriteFile");
            getLastError = k32.getFunctionAddress("GetLastError");
            setOutputReport = hd.getFunctionAddress("HidD_SetOutputReport");
            // Any missing export marks the channel unavailable, so no call is ever made through a
            // zero address.
            if (getClassDevs == 0 || enumIfaces == 0 || getDetail == 0 || destroyList == 0 || getGuid == 0
                    || getPreparsed == 0 || getCaps == 0 || freePreparsed == 0 || createFile == 0
                    || closeHandle == 0 || writeFile == 0 || getLastError == 0 || setOutputReport == 0) {
                unavailable = true;
            }
        } catch (Throwable t) {
            // A throw while loading, such as the libraries being absent, also ends here.
            unavailable = true;
        }
        if (unavailable) {
            ControllerSupportMod.LOGGER.info("DualSense HID channel unavailable (not on Windows?).");
        }
    }

    private static void tryOpen() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer guid = stack.malloc(16); // GUID = 16 bytes, written by HidD_GetHidGuid
            JNI.invokePV(MemoryUtil.memAddress(guid), getGuid);
            long hDevInfo = JNI.invokePPPP(MemoryUtil.memAddress(guid), 0L, 0L, 0x12 /* PRESENT | INTERFACEDEVICE */, getClassDevs);
            // Both -1 and 0 are treated as failure.
            if (hDevInfo == -1 || hDevInfo == 0) {
                if (!scanLogged) { scanLogged = true; ControllerSupportMod.LOGGER.warn("DualSense scan: SetupDiGetClassDevs failed err={}", JNI.invokeI(getLastError)); }
                return;
            }
            ByteBuffer ifd = stack.malloc(32); // SP_DEVICE_INTERFACE_DATA
            ByteBuffer detail = stack.malloc(1024); // SP_DEVICE_INTERFACE_DETAIL_DATA_W buffer
            int total = 0, candidates = 0;
            // Enumeration stops at the first index the call rejects, or after 256 interfaces.
            for (int i = 0; i < 256; i++) {
                // cbSize is reset before each call.
                ifd.putInt(0, 32); // cbSize
                if (JNI.invokePPPPI(hDevInfo, 0, MemoryUtil.memAddress(guid), i, MemoryUtil.memAddress(ifd), enumIfaces) == 0) break;
                total++;
                detail.putInt(0, 8); // x64: cbSize=8
                // Interfaces whose detail call fails, including paths too long for the 1024-byte
                // buffer, are skipped.
                if (JNI.invokePPPPPPP(hDevInfo, MemoryUtil.memAddress(ifd), MemoryUtil.memAddress(detail), 1024, 0, 0, getDetail) == 0) continue;
                String path = readPath(detail);
                String lo = path.toLowerCase(Locale.ROOT);
                // Only paths containing one of these two id pairs are opened. The match ignores
                // case because the path is lowered first.
                if (lo.contains("vid_054c&pid_0ce6") || lo.contains("vid_054c&pid_0df2")) {
                    candidates++;
                    // Read/write access first; fall back to write-only.
                    long h = JNI.invokePPPPPPP(MemoryUtil.memAddress(stack.UTF16(path)), 0xC0000000L, 3, 0, 3L, 0, 0L, createFile);
                    boolean writeOnly = false;
                    if (h == -1) {
                        // The first error is saved before the retry overwrites GetLastError.
                        int err = JNI.invokeI(getLastError);
                        // 0x40000000 is GENERIC_WRITE alone.
                        h = JNI.invokePPPPPPP(MemoryUtil.memAddress(stack.UTF16(path)), 0x40000000L, 3, 0, 3L, 0, 0L, createFile);
                        if (h == -1) {
                            ControllerSupportMod.LOGGER.warn("DualSense scan: CreateFile failed err={}/{} path={}", err, JNI.invokeI(getLastError), path);
                            continue;
                        }
                        writeOnly = true;
                    }
                    int len = queryOutLen(h, stack);
                    // The first candidate that reports an output length above 1 and accepts a
                    // probe write is kept. Later paths are not tried.
                    if (len > 1 && probe(h, stack, len)) {
                        handle = h;
                        outLen = len;
                        // Re-enables the scan summary so scanning after a later loss is logged
                        // again.
                        scanLogged = false;
                        ControllerSupportMod.LOGGER.info("DualSense HID opened ({}, outLen={}{}) via {}",
                                bluetooth ? "bluetooth" : "usb", len, writeOnly ? ", write-only" : "", path);
                        ControllerSupportMod.LOGGER.info("DualSense HID connection pulse starting.");
                        // connectionPulse blocks the calling thread for about 360 ms.
                        connectionPulse();
                        if (trigModeR != 0 || trigModeL != 0) {
                            sendReport(); // re-apply an armed trigger effect after the pulse
                        }
                        JNI.invokePZ(hDevInfo, destroyList); // the device list is released on every way out
                        return;
                    }
                    ControllerSupportMod.LOGGER.warn("DualSense scan: probe rejected (outLen={}) path={}", len, path);
                    // A rejected candidate's handle is closed before the next path is tried.
                    JNI.invokePZ(h, closeHandle);
                }
            }
            JNI.invokePZ(hDevInfo, destroyList);
            if (!scanLogged) {
                scanLogged = true;
                ControllerSupportMod.LOGGER.info("DualSense scan: {} HID interfaces, {} DualSense candidates.", total, candidates);
            }
        } catch (Throwable t) {
            ControllerSupportMod.LOGGER.warn("DualSense HID scan failed", t);
        }
    }

    /** HidP_GetCaps OutputReportByteLength, or -1. */
    private static int queryOutLen(long h, MemoryStack stack) {
        ByteBuffer ppd = stack.malloc(8);
        // Returns -1 when preparsed data cannot be read.
        if (JNI.invokePPI(h, MemoryUtil.memAddress(ppd), 8, getPreparsed) == 0) return -1;
        long pp = ppd.getLong(0);
        try {
            ByteBuffer caps = stack.calloc(64); // HIDP_CAPS
            // 0x00110000 is HIDP_STATUS_SUCCESS. Any other status returns -1.
            if (JNI.invokePPI(pp, MemoryUtil.memAddress(caps), 64, getCaps) != 0x00110000) return -1;
            // Offset 6 follows Usage, UsagePage and InputReportByteLength, which are two bytes
            // each. The value is read unsigned.
            return caps.getShort(6) & 0xFFFF; // OutputReportByteLength
        } finally {
            // Freed in finally, so both the success path and the failed-status path release it.
            JNI.invokePV(pp, freePreparsed);
        }
    }

    /** Zero-motor probe: USB report first, then bluetooth. */
    private static boolean probe(long h, MemoryStack stack, int len) {
        // Both probes send zero motors, so opening the pad does not rumble.
        ByteBuffer usb = stack.calloc(len);
        fillUsb(usb, 0x00);
        // The first layout whose write succeeds fixes bluetooth for the life of the handle.
        if (write(h, usb)) {
            bluetooth = false;
            return true;
        }
        if (len >= 6) {
            ByteBuffer bt = stack.calloc(len);
            fillBt(bt, 0x00);
            if (write(h, bt)) {
                bluetooth = true;
                // fillBt has already advanced the counter. Setting it to 1 makes the next report
                // carry sequence 1.
                btSeq = 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Brief rumble pulse on connect: three reports through WriteFile, three
     * through HidD_SetOutputReport, then a zero-motor report through both.
     */
    private static void connectionPulse() {
        // Failures here are only logged. Unlike sendReport, the pulse never drops the device.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer rep = stack.calloc(outLen);
            // First exchange: WriteFile.
            for (int i = 0; i < 3; i++) {
                // Each fillBt call advances btSeq, so the pulse reports carry consecutive
                // sequence numbers.
                if (bluetooth) {
                    fillBt(rep, 200);
                } else {
                    fillUsb(rep, 200);
                }
                ByteBuffer written = stack.malloc(4);
                int ok = (int) JNI.invokePPPPP(
                        handle, MemoryUtil.memAddress(rep), outLen,
                        MemoryUtil.memAddress(written), 0L, writeFile);
                if (ok == 0) {
                    ControllerSupportMod.LOGGER.warn("DualSense pulse A[{}] WriteFile failed err={}", i, JNI.invokeI(getLastError));
                } else if (i == 0) {
                    ControllerSupportMod.LOGGER.info("DualSense pulse A WriteFile ok, written={}", written.getInt(0));
                }
                // 60 ms between reports. The six pulse reports sleep 360 ms in total.
                Thread.sleep(60);
            }
            // Second exchange: HidD_SetOutputReport.
            for (int i = 0; i < 3; i++) {
                if (bluetooth) {
                    fillBt(rep, 200);
                } else {
                    fillUsb(rep, 200);
                }
                int r = JNI.invokePPI(handle, MemoryUtil.memAddress(rep), outLen, setOutputReport);
                if (r == 0) {
                    ControllerSupportMod.LOGGER.warn("DualSense pulse B[{}] HidD_SetOutputReport failed err={}", i, JNI.invokeI(getLastError));
                } else if (i == 0) {
                    ControllerSupportMod.LOGGER.info("DualSense pulse B HidD_SetOutputReport ok");
                }
                Thread.sleep(60);
            }
            // Final rest: motors zero.
            if (bluetooth) {
                fillBt(rep, 0);
            } else {
                fillUsb(rep, 0);
            }
            ByteBuffer written = stack.malloc(4);
            JNI.invokePPPPP(handle, MemoryUtil.memAddress(rep), outLen, MemoryUtil.memAddress(written),
                    0L, writeFile);
            JNI.invokePPI(handle, MemoryUtil.memAddress(rep), outLen, setOutputReport);
        } catch (Throwable t) {
            ControllerSupportMod.LOGGER.warn("DualSense HID pulse failed", t);
        }
    }

    // --- Report builders ---
    // USB: trigger modes at bytes 11 / 22, parameters at 12-21 / 23-32.

    private static void fillUsb(ByteBuffer rep, int m) {
        // fillUsb writes up to byte 47, so the buffer needs at least 48 bytes.
        rep.put(0, (byte) 0x02);                              // USB report ID
        // flag0: compatible vibration (rumble) + haptics select, and trigger motor enable. The
        // trigger bits are always set, so a report with both modes zero clears an earlier effect
        // instead of leaving it on the pad.
        rep.put(1, (byte) (0x03 | 0x0C));
        rep.put(2, (byte) 0x04);                               // flag1: light bar bit
        rep.put(3, (byte) m);                                  // motor right (low-frequency)
        rep.put(4, (byte) m);                                  // motor left  (high-frequency)
        // byte 11: right trigger mode, 12-21 its parameters
        rep.put(11, (byte) trigModeR);
        for (int i = 0; i < 10; i++) rep.put(12 + i, trigParamsR[i]);
        // byte 22: left trigger mode, 23-32 its parameters
        rep.put(22, (byte) trigModeL);
        for (int i = 0; i < 10; i++) rep.put(23 + i, trigParamsL[i]);
        rep.put(45, (byte) lightR);
        rep.put(46, (byte) lightG);
        rep.put(47, (byte) lightB);
    }

    private static void fillBt(ByteBuffer rep, int m) {
        rep.put(0, (byte) 0x31);                              // BT report ID
        // Sequence 3 gives 0x30 and 15 gives 0xF0. After 15 the counter wraps to 0.
        rep.put(1, (byte) ((btSeq << 4) & 0xF0));
        btSeq = (btSeq + 1) & 0xF;
        rep.put(2, (byte) 0x10);
        rep.put(3, (byte) (0x03 | 0x0C));                     // flag0: as on USB
        rep.put(4, (byte) 0x04);                               // flag1: light bar
        rep.put(5, (byte) m);
        rep.put(6, (byte) m);
        // Trigger effects at 13 (right) / 24 (left), only when the buffer
        // is larger than 34 bytes.
        if (rep.capacity() > 34) {
            rep.put(13, (byte) trigModeR);
            for (int i = 0; i < 10; i++) rep.put(14 + i, trigParamsR[i]);
            rep.put(24, (byte) trigModeL);
            // Left parameters end at byte 34 (25 + 9), which is why the guard requires a capacity
            // above 34.
            for (int i = 0; i < 10; i++) rep.put(25 + i, trigParamsL[i]);
        }
        if (rep.capacity() >= 50) {
            rep.put(47, (byte) lightR);                        // light bar at 47-49
            rep.put(48, (byte) lightG);
            rep.put(49, (byte) lightB);
        }
        // CRC-32 trailer at bytes 74-77, only written for a full 78-byte report.
        if (rep.capacity() >= 78) {
            // The CRC covers bytes 0-73 as already filled, so it must remain the last write.
            writeBtCrc(rep);
        }
    }

    /**
     * Sends the whole buffer capacity and returns false when WriteFile reports failure. The
     * written byte count is not checked.
     */
    private static boolean write(long h, ByteBuffer rep) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer written = stack.malloc(4);
            return JNI.invokePPPPP(h, MemoryUtil.memAddress(rep), rep.capacity(),
                    MemoryUtil.memAddress(written), 0L, writeFile) != 0;
        }
    }

    /** CRC-32 (zlib) trailer: seed byte 0xA2, little-endian complement at bytes 74-77. */
    private static void writeBtCrc(ByteBuffer rep) {
        int crc = 0xFFFFFFFF;
        crc = crcByte(crc, (byte) 0xA2);
        for (int i = 0; i < 74; i++) crc = crcByte(crc, rep.get(i));
        crc = ~crc;
        rep.putInt(74, crc); // bytes 74-77, little-endian
    }

    private static int crcByte(int crc, byte b) {
        crc ^= b & 0xFF;
        for (int i = 0; i < 8; i++) {
            // -(crc & 1) is all ones when the low bit is set and zero otherwise, so the polynomial
            // is XORed in without a branch.
            crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
        }
        return crc;
    }

    /** Extracts the device path from an SP_DEVICE_INTERFACE_DETAIL_DATA_W. */
    private static String readPath(ByteBuffer detail) {
        StringBuilder sb = new StringBuilder();
        // Skips the 4-byte cbSize, then decodes UTF-16LE pairs until a zero char or the buffer
        // limit.
        for (int i = 4; i + 1 < detail.limit(); i += 2) {
            char c = (char) ((detail.get(i) & 0xFF) | ((detail.get(i + 1) & 0xFF) << 8));
            if (c == 0) break;
            sb.append(c);
        }
        return sb.toString();
    }

    private static void dropDevice() {
        closeDevice();
        // Unlike closeDevice alone, this delays the next scan by a full interval.
        nextScanNano = System.nanoTime() + RESCAN_INTERVAL_NANO;
    }

    /**
     * Resets every per-device field, so the next open starts with btSeq 0, no bluetooth flag and a
     * pending light update.
     */
    private static void closeDevice() {
        if (handle >= 0) {
            JNI.invokePZ(handle, closeHandle);
            handle = -1;
            outLen = 0;
            bluetooth = false;
            btSeq = 0;
            lightDirty = true;
        }
    }
}
