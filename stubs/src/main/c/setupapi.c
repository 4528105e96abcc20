/* Stand-in for Windows' setupapi.dll: the SetupDi* calls the mod makes to list HID interfaces
 * with their device paths, and device entries with their hardware id and description, answered
 * from libwinstub's devices. Structs are written at their 64-bit offsets. */
#include "winstub.h"

#include <stdlib.h>
#include <string.h>

#define DIGCF_ALLCLASSES 0x4
#define DIGCF_DEVICEINTERFACE 0x10
#define SPDRP_DEVICEDESC 0
#define SPDRP_HARDWAREID 1
#define REG_SZ 1
#define REG_MULTI_SZ 7

/* Reserved (ULONG_PTR at offset 24) of SP_DEVICE_INTERFACE_DATA and SP_DEVINFO_DATA holds the
 * device id. */
static int put_entry(HANDLE set, DWORD index, unsigned char *data, int ifaces) {
    DevSet *s = set;
    if (index >= (DWORD) s->n || (ifaces && !s->ifaces)) {
        ws_error = ERROR_NO_MORE_ITEMS;
        return 0;
    }
    int64_t id = s->ids[index];
    DWORD word = ifaces ? 1 : index; // Flags = SPINT_ACTIVE, or DevInst
    if (ifaces) memcpy(data + 4, ws_hid_guid, 16);
    memcpy(data + 20, &word, 4);
    memcpy(data + 24, &id, 8);
    return 1;
}

static Device *entry_device(const unsigned char *data) {
    int64_t id;
    memcpy(&id, data + 24, 8);
    return ws_find((intptr_t) id);
}

/* With the HID guid and DIGCF_DEVICEINTERFACE: the HID interfaces; with no guid and
 * DIGCF_ALLCLASSES: every device entry; no guid without DIGCF_ALLCLASSES is refused. */
HANDLE SetupDiGetClassDevsW(const void *guid, const WCHAR *enumerator, HANDLE parent, DWORD flags) {
    ws_scans++;
    if (!guid && !(flags & DIGCF_ALLCLASSES)) {
        ws_error = ERROR_INVALID_PARAMETER;
        return (HANDLE) -1;
    }
    DevSet *s = calloc(1, sizeof *s);
    if (!s) return NULL;
    ws_open_lists++;
    s->ifaces = (flags & DIGCF_DEVICEINTERFACE) != 0;
    int hid = s->ifaces && guid && memcmp(guid, ws_hid_guid, 16) == 0;
    int all = !guid;
    for (int i = 0; i < ws_ndev; i++) {
        if (all || (hid && ws_dev[i].hid)) s->ids[s->n++] = ws_dev[i].id;
    }
    return s;
}

BOOL SetupDiEnumDeviceInterfaces(HANDLE set, void *devinfo, const void *guid, DWORD index,
        unsigned char *iface) {
    return put_entry(set, index, iface, 1);
}

BOOL SetupDiGetDeviceInterfaceDetailW(HANDLE set, const unsigned char *iface, unsigned char *detail,
        DWORD size, DWORD *required, void *devinfo) {
    Device *d = entry_device(iface);
    if (!d) {
        ws_error = ERROR_INVALID_PARAMETER;
        return 0;
    }
    DWORD need = 4 + 2 * (ws_wlen(d->path) + 1);
    if (required) *required = need;
    if (!detail || size < need) {
        ws_error = ERROR_INSUFFICIENT_BUFFER;
        return 0;
    }
    memcpy(detail + 4, d->path, need - 4); // DevicePath follows cbSize
    return 1;
}

BOOL SetupDiEnumDeviceInfo(HANDLE set, DWORD index, unsigned char *devinfo) {
    return put_entry(set, index, devinfo, 0);
}

/* SPDRP_HARDWAREID as a one-entry REG_MULTI_SZ, SPDRP_DEVICEDESC as REG_SZ; nothing else. */
BOOL SetupDiGetDeviceRegistryPropertyW(HANDLE set, const unsigned char *devinfo, DWORD property,
        DWORD *type, unsigned char *buf, DWORD size, DWORD *required) {
    Device *d = entry_device(devinfo);
    const WCHAR *v = !d ? NULL : property == SPDRP_HARDWAREID ? d->hwid
            : property == SPDRP_DEVICEDESC ? d->desc : NULL;
    if (!v || !v[0]) {
        ws_error = ERROR_INVALID_DATA;
        return 0;
    }
    int multi = property == SPDRP_HARDWAREID;
    DWORD need = 2 * (ws_wlen(v) + 1 + multi);
    if (type) *type = multi ? REG_MULTI_SZ : REG_SZ;
    if (required) *required = need;
    if (!buf || size < need) {
        ws_error = ERROR_INSUFFICIENT_BUFFER;
        return 0;
    }
    memset(buf, 0, need);
    memcpy(buf, v, 2 * ws_wlen(v));
    return 1;
}

BOOL SetupDiDestroyDeviceInfoList(HANDLE set) {
    ws_open_lists--;
    free(set);
    return 1;
}
