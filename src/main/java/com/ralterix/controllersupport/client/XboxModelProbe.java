/*
 * Finds a name for the attached controller on Windows by calling SetupAPI, HID and kernel32
 * functions through LWJGL's JNI helpers. ensureLoaded binds the native function addresses once and
 * must succeed before probe does anything. probe enumerates present HID interfaces and keeps those
 * whose path carries VID_MICROSOFT or a LICENSED_VIDS vendor. It opens each one, reads its product
 * string and ranks the candidates: an officialName result wins, then a licensed name containing
 * "xbox", then one containing "controller", "gamepad" or "pad". If none is found, it logs what it
 * saw and tries deviceDescFallback, which ranks registry hardware IDs and descriptions the same
 * way.
 */
package com.ralterix.controllersupport.client;

import com.ralterix.controllersupport.ControllerSupportMod;

import java.nio.ByteBuffer;
import java.util.Locale;

import org.lwjgl.system.JNI;
import org.lwjgl.system.Library;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.SharedLibrary;

/** Identifies the connected Xbox controller model on Windows.
 *
 *  Enumerates the HID interfaces through SetupAPI, opens each Microsoft or
 *  licensed-vendor one and reads its Product String. If nothing resolves,
 *  falls back to the registry device descriptions. */
final class XboxModelProbe {
    /**
     * Flag values for SetupDiGetClassDevsW: probe combines present with device-interface, and
     * deviceDescFallback combines present with all-classes.
     */
    private static final int DIGCF_PRESENT = 0x00000002;
    private static final int DIGCF_DEVICEINTERFACE = 0x00000010;
    private static final int DIGCF_ALLCLASSES = 0x00000004;
    private static final long FILE_SHARE_RW = 3L;
    private static final long OPEN_EXISTING = 3L;
    /**
     * Both this value and 0 count as a failed device list. After CreateFileW, only this value is
     * checked.
     */
    private static final long INVALID_HANDLE = -1L;
    private static final int SPDRP_DEVICEDESC = 0;
    private static final int SPDRP_HARDWAREID = 1;

    /**
     * loaded records that binding was attempted and unavailable records whether it failed;
     * together they make ensureLoaded do its loading only once.
     */
    private static boolean loaded;
    private static boolean unavailable;

    /**
     * Raw native function addresses filled by ensureLoaded and passed as the last argument of each
     * JNI call.
     */
    private static long getClassDevs;
    private static long enumIfaces;
    private static long getDetail;
    private static long getGuid;
    private static long getProductString;
    private static long createFile;
    private static long closeHandle;
    private static long enumDevices;
    private static long getRegProp;
    private static long destroyList;

    private XboxModelProbe() {
    }

    /** Returns the Xbox model name (e.g. "Xbox Series X|S Controller"), or
     *  null if it can't be determined. */
    static String probe() {
        if (!ensureLoaded()) return null;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // HidD_GetHidGuid writes the 16-byte HID interface class GUID here. The same buffer
            // then filters both the device list and the interface enumeration.
            ByteBuffer guid = stack.malloc(16);
            JNI.invokePV(MemoryUtil.memAddress(guid), getGuid);

            long hDevInfo = JNI.invokePPPP(
                    MemoryUtil.memAddress(guid), 0L, 0L,
                    DIGCF_PRESENT | DIGCF_DEVICEINTERFACE, getClassDevs);
            // An invalid list returns null at once, skipping both the diagnostic log and the
            // registry fallback.
            if (hDevInfo == INVALID_HANDLE || hDevInfo == 0L) return null;

            // Microsoft pads resolve through the PID table; licensed pads use
            // their own product string, preferring names that mention "xbox".
            String official = null;
            String licensed = null;
            String licensedWeak = null;
            // diag collects one line per opened or failed candidate, and otherVids collects
            // skipped vendor IDs. Both are logged only when nothing resolves.
            StringBuilder diag = new StringBuilder();
            StringBuilder otherVids = new StringBuilder();
            try {
                ByteBuffer ifd = stack.malloc(32);
                ByteBuffer detail = stack.malloc(1024);
                ByteBuffer product = stack.malloc(512);
                // At most 256 interfaces are examined. The loop stops early once a VID_MICROSOFT
                // device yields a non-empty name.
                for (int i = 0; i < 256 && official == null; i++) {
                    ifd.putInt(0, 32); // cbSize of SP_DEVICE_INTERFACE_DATA (64-bit)
                    if (JNI.invokePPPPI(hDevInfo, 0L, MemoryUtil.memAddress(guid),
                            i, MemoryUtil.memAddress(ifd), enumIfaces) == 0) break;
                    detail.putInt(0, 8); // cbSize of SP_DEVICE_INTERFACE_DETAIL_DATA_W (64-bit)
                    if (JNI.invokePPPPPPP(hDevInfo, MemoryUtil.memAddress(ifd),
                            MemoryUtil.memAddress(detail), 1024L, 0L, 0L,
                            getDetail) == 0) continue;
                    String path = readPath(detail);
                    int vid = parseHex(path, "vid_");
                    // Paths with no parsable vid_ field are skipped without a diag entry.
                    if (vid < 0) continue;
                    if (vid != VID_MICROSOFT && !isLicensed(vid)) {
                        otherVids.append(String.format(Locale.ROOT, " %04x", vid));
                        continue;
                    }
                    int pid = parseHex(path, "pid_");
                    // The device path is passed as a UTF-16 string on the same stack. The handle
                    // is needed only for HidD_GetProductString.
                    long h = JNI.invokePPPPPPP(MemoryUtil.memAddress(stack.UTF16(path)),
                            0x80000000L,
                            FILE_SHARE_RW, 0,
                            OPEN_EXISTING, 0L, 0L, createFile);
                    // Devices that cannot be opened are recorded in diag but never ranked.
                    if (h == INVALID_HANDLE) {
                        diag.append(String.format(Locale.ROOT,
                                "open-fail vid=%04x pid=%04x%n", vid, pid));
                        continue;
                    }
                    try {
                        String name = readProduct(h, product);
                        diag.append(String.format(Locale.ROOT,
                                "vid=%04x pid=%04x product=%s%n", vid, pid, name));
                        // Empty or unreadable names skip ranking; the finally below still closes
                        // the handle.
                        if (name == null || name.isEmpty()) continue;
                        if (vid == VID_MICROSOFT) {
                            official = officialName(pid, name);
                        } else {
                            String lo = name.toLowerCase(Locale.ROOT);
                            // The first licensed name containing "xbox" is kept and later ones do
                            // not replace it. The loop continues, so a later VID_MICROSOFT match
                            // still takes precedence.
                            if (lo.contains("xbox") && licensed == null) {
                                licensed = name;
                            } else if (licensedWeak == null && (lo.contains("controller")
                                    || lo.contains("gamepad") || lo.contains("pad"))) {
                                // licensedWeak keeps the first licensed name that lacks "xbox" but
                                // contains "controller", "gamepad" or "pad".
                                licensedWeak = name;
                            }
                        }
                    } finally {
                        JNI.invokePZ(h, closeHandle);
                    }
                }
            } finally {
                // The device list is destroyed on every path out of the loop, including
                // exceptions.
                JNI.invokePZ(hDevInfo, destroyList);
            }

            // Precedence is official, then licensed, then licensedWeak. For example, a licensed
            // "Wireless Gamepad" is returned only if no "xbox" name and no VID_MICROSOFT device
            // was seen.
            String result = official != null ? official : licensed != null ? licensed : licensedWeak;
            if (result == null) {
                // Nothing resolved from the HID product strings: log what was seen,
                // then try the registry device descriptions.
                ControllerSupportMod.LOGGER.info("Xbox probe HID candidates:{} | other vids:{}",
                        diag.length() == 0 ? " (none)" : "\n" + diag,
                        otherVids.length() == 0 ? " (none)" : otherVids);
                result = deviceDescFallback();
            }
            if (result != null) {
                ControllerSupportMod.LOGGER.info("Xbox controller model resolved: {}", result);
            }
            return result;
        } catch (Throwable t) {
            ControllerSupportMod.LOGGER.warn("Xbox model probe failed", t);
            return null;
        }
    }

    /** Read each enumerated device's Hardware-ID + device-description registry
     *  properties and return a model name for the first Xbox-looking one.
     *  Opens no device handles. */
    private static String deviceDescFallback() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // A null GUID with the all-classes flag lists every present device, not only HID
            // interfaces.
            long hDevInfo = JNI.invokePPPP(0L, 0L, 0L, DIGCF_PRESENT | DIGCF_ALLCLASSES, getClassDevs); // all, no iface
            if (hDevInfo == INVALID_HANDLE || hDevInfo == 0L) return null;
            try {
                ByteBuffer did = stack.malloc(32);
                ByteBuffer hw = stack.malloc(2048);
                ByteBuffer desc = stack.malloc(1024);
                // Receives the registry value type, which is never inspected.
                ByteBuffer dummy = stack.malloc(4);
                String licensedWeak = null;
                // Up to 1024 devices are checked; a zero from SetupDiEnumDeviceInfo ends the list.
                for (int i = 0; i < 1024; i++) {
                    did.putInt(0, 32); // cbSize of SP_DEVINFO_DATA (64-bit)
                    if (JNI.invokePPPI(hDevInfo, i, MemoryUtil.memAddress(did),
                            enumDevices) == 0) break;
                    if (!readRegProperty(hDevInfo, did, SPDRP_HARDWAREID, hw, dummy, stack)) continue;
                    // Only the first entry of the hardware ID list is used, lowercased before the
                    // vid_ and pid_ search.
                    String hwid = readMultiSzFirst(hw).toLowerCase(Locale.ROOT);
                    int vid = parseHex(hwid, "vid_");
                    // Only descriptions from Microsoft or licensed vendors are trusted.
                    if (vid < 0 || (vid != VID_MICROSOFT && !isLicensed(vid))) continue;
                    if (!readRegProperty(hDevInfo, did, SPDRP_DEVICEDESC, desc, dummy, stack)) continue;
                    String name = readSz(desc).trim();
                    if (name.isEmpty()) continue;
                    int pid = parseHex(hwid, "pid_");
                    // VID_MICROSOFT devices return at once with their pid mapped through
                    // officialName. A pid of -1 from a failed parse falls through to the
                    // description.
                    if (vid == VID_MICROSOFT) return officialName(pid, name);
                    String lo = name.toLowerCase(Locale.ROOT);
                    // A licensed "xbox" description returns at once, while a weaker match is only
                    // remembered, so a later stronger hit still wins.
                    if (lo.contains("xbox")) return name;
                    if (licensedWeak == null && (lo.contains("controller")
                            || lo.contains("gamepad") || lo.contains("pad"))) licensedWeak = name;
                }
                return licensedWeak;
            } finally {
                JNI.invokePZ(hDevInfo, destroyList);
            }
        } catch (Throwable t) {
            // Failures here are not logged; probe simply ends with null.
            return null;
        }
    }

    private static boolean readRegProperty(long hDevInfo, ByteBuffer did,
                                           int property, ByteBuffer out, ByteBuffer dummy, MemoryStack stack) {
        // The buffer is zeroed first, so readSz finds a terminator after a value shorter than the
        // buffer.
        for (int i = 0; i < out.capacity(); i++) out.put(i, (byte) 0);
        ByteBuffer req = stack.malloc(4);
        // A nonzero result means the property was read. req receives the size the call reports and
        // is otherwise unused.
        return JNI.callPPJPPPPP(hDevInfo, MemoryUtil.memAddress(did),
                property, MemoryUtil.memAddress(dummy),
                MemoryUtil.memAddress(out), 0x7FFFFFFFL, MemoryUtil.memAddress(req),
                getRegProp) != 0L;
    }

    private static String readSz(ByteBuffer buf) {
        StringBuilder sb = new StringBuilder();
        // Decodes little-endian UTF-16: each byte pair forms one char, low byte first, until a
        // zero char or the buffer limit. For example, bytes 41 00 42 00 00 00 give "AB".
        for (int i = 0; i + 1 < buf.limit(); i += 2) {
            char c = (char) ((buf.get(i) & 0xFF) | ((buf.get(i + 1) & 0xFF) << 8));
            if (c == 0) break;
            sb.append(c);
        }
        return sb.toString();
    }

    private static String readMultiSzFirst(ByteBuffer buf) {
        // readSz stops at the first zero char, so this returns only the first string of a
        // multi-string value.
        return readSz(buf);
    }

    private static final int VID_MICROSOFT = 0x045E;

    // Vendor IDs of licensed third-party Xbox controller makers.
    private static boolean isLicensed(int vid) {
        for (int v : LICENSED_VIDS) if (v == vid) return true;
        return false;
    }

    /**
     * isLicensed scans this list linearly. A vendor that is neither listed nor VID_MICROSOFT is
     * never opened in probe and has no description read in the fallback.
     */
    private static final int[] LICENSED_VIDS = {
            0x20D6, 0x0E6F, 0x1532, 0x2DC8, 0x0F0D, 0x10F5, 0x24C6, 0x146B, 0x0738,
    };

    private static int parseHex(String path, String key) {
        String lower = path.toLowerCase(Locale.ROOT);
        // The key is searched case-insensitively, but the digits are read from the original string
        // at the same offset.
        int i = lower.indexOf(key);
        if (i < 0) return -1;
        int start = i + key.length();
        int end = start;
        // Reads at most four hex digits after the key. For example, "vid_1a2b&pid_3c4d" gives
        // 0x1A2B for "vid_" and 0x3C4D for "pid_"; a key with no digit after it gives -1.
        while (end < path.length() && end - start < 4) {
            char c = path.charAt(end);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
                end++;
            } else {
                break;
            }
        }
        if (end == start) return -1;
        try {
            return Integer.parseInt(path.substring(start, end), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String readProduct(long h, ByteBuffer buf) {
        // Cleared first so a short product string is still followed by zero bytes.
        for (int i = 0; i < 512; i++) buf.put(i, (byte) 0);
        // 512 is the buffer length in bytes given to HidD_GetProductString; a zero return means
        // the read failed and yields null.
        if (JNI.invokePPI(h, MemoryUtil.memAddress(buf), 512, getProductString) == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < 512; i += 2) {
            char c = (char) ((buf.get(i) & 0xFF) | ((buf.get(i + 1) & 0xFF) << 8));
            if (c == 0) break;
            sb.append(c);
        }
        return sb.toString().trim();
    }

    private static String readPath(ByteBuffer detail) {
        StringBuilder sb = new StringBuilder();
        // Starts at offset 4 to skip the cbSize field written before the call, leaving the UTF-16
        // device path.
        for (int i = 4; i + 1 < detail.limit(); i += 2) {
            char c = (char) ((detail.get(i) & 0xFF) | ((detail.get(i + 1) & 0xFF) << 8));
            if (c == 0) break;
            sb.append(c);
        }
        return sb.toString();
    }

    // Microsoft Product ID -> model name; unknown PIDs keep the device's own
    // product string.
    private static String officialName(int pid, String fallback) {
        // Several PIDs map to the same name, and a pid of -1 from a failed parse returns the
        // fallback.
        switch (pid) {
            case 0x028E: return "Xbox 360 Controller";
            case 0x0719: return "Xbox 360 Wireless Receiver";
            case 0x02D1: return "Xbox One Controller";
            case 0x02DD: return "Xbox One Controller";
            case 0x02E0: return "Xbox One S Controller (Bluetooth)";
            case 0x02E3: return "Xbox One Elite Controller";
            case 0x02EA: return "Xbox One S Controller";
            case 0x02FD: return "Xbox One S Wireless Controller";
            case 0x02FF: return "Xbox One Wireless Controller";
            case 0x0B00: return "Xbox Elite Series 2";
            case 0x0B05: return "Xbox Elite Series 2 (Bluetooth)";
            case 0x0B0A: return "Xbox Adaptive Controller";
            case 0x0B12: return "Xbox Series X|S Controller (Bluetooth)";
            case 0x0B13: return "Xbox Series X|S Controller";
            case 0x0B20: return "Xbox Series X|S Controller";
            default:     return fallback;
        }
    }

    private static boolean ensureLoaded() {
        if (loaded) return !unavailable;
        // Set before loading so a failure is not retried; later calls return the cached result.
        loaded = true;
        try {
            SharedLibrary su = Library.loadNative(XboxModelProbe.class, "", "setupapi");
            SharedLibrary hd = Library.loadNative(XboxModelProbe.class, "", "hid");
            // CreateFileW/CloseHandle live in kernel32.
            SharedLibrary k32 = Library.loadNative(XboxModelProbe.class, "", "kernel32");
            getClassDevs = su.getFunctionAddress("SetupDiGetClassDevsW");
            enumIfaces = su.getFunctionAddress("SetupDiEnumDeviceInterfaces");
            getDetail = su.getFunctionAddress("SetupDiGetDeviceInterfaceDetailW");
            enumDevices = su.getFunctionAddress("SetupDiEnumDeviceInfo");
            getRegProp = su.getFunctionAddress("SetupDiGetDeviceRegistryPropertyW");
            destroyList = su.getFunctionAddress("SetupDiDestroyDeviceInfoList");
            getGuid = hd.getFunctionAddress("HidD_GetHidGuid");
            getProductString = hd.getFunctionAddress("HidD_GetProductString");
            createFile = k32.getFunctionAddress("CreateFileW");
            closeHandle = k32.getFunctionAddress("CloseHandle");
            // Any missing export marks the probe unavailable, even if all three libraries loaded.
            if (getClassDevs == 0 || enumIfaces == 0 || getDetail == 0
                    || getGuid == 0 || getProductString == 0
                    || createFile == 0 || closeHandle == 0
                    || enumDevices == 0 || getRegProp == 0 || destroyList == 0) {
                unavailable = true;
            }
        } catch (Throwable t) {
            // A load error such as a missing library is handled the same way as a missing export.
            unavailable = true;
        }
        if (unavailable) {
            ControllerSupportMod.LOGGER.info("Xbox model probe unavailable (not on Windows?).");
        }
        return !unavailable;
    }
}
