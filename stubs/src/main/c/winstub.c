/* Stand-in for Windows' HID/XInput devices: the one device state behind the stand-in DLLs, and
 * the vh_* controls through which runs and tests (standin.VirtualHid) choose the devices that
 * are present, make writes fail and read back every report and XInput state the mod wrote.
 * By default nothing is present. */
#include "winstub.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* HID interface class {4D1E55B2-F16F-11CF-88CB-001111000030} as a GUID struct lies in memory. */
const unsigned char ws_hid_guid[16] = {
    0xB2, 0x55, 0x1E, 0x4D, 0x6F, 0xF1, 0xCF, 0x11, 0x88, 0xCB, 0x00, 0x11, 0x11, 0x00, 0x00, 0x30};

Device ws_dev[MAX_DEV];
int ws_ndev;
int ws_fail_writes;
int ws_xinput;
int ws_scans;
int ws_open_lists;
__thread DWORD ws_error;

static int next_id = 0x100;

typedef struct {
    int len;
    unsigned char data[MAX_REPORT];
} Report;

static Report *reports;
static int nreports, capreports;
static int (*xstates)[3];
static int nxstates, capxstates;

static void *grow(void *p, int n, int *cap, size_t size) {
    if (n < *cap) return p;
    *cap = *cap ? *cap * 2 : 64;
    p = realloc(p, *cap * size);
    if (!p) abort();
    return p;
}

Device *ws_find(intptr_t id) {
    for (int i = 0; i < ws_ndev; i++) {
        if (ws_dev[i].id == id) return &ws_dev[i];
    }
    return NULL;
}

int ws_write(HANDLE h, const unsigned char *buf, DWORD len) {
    Device *d = ws_find((intptr_t) h);
    if (!d) {
        ws_error = ERROR_DEVICE_NOT_CONNECTED;
        return 0;
    }
    if (ws_fail_writes) {
        ws_error = ERROR_DEVICE_NOT_CONNECTED;
        return 0;
    }
    // The device takes only its own report id, at exactly its output report length.
    if (d->out_len == 0 || len != (DWORD) d->out_len || buf[0] != d->report_id) {
        ws_error = ERROR_INVALID_PARAMETER;
        return 0;
    }
    reports = grow(reports, nreports, &capreports, sizeof *reports);
    reports[nreports].len = (int) len;
    memcpy(reports[nreports].data, buf, len);
    nreports++;
    return 1;
}

void ws_record_xinput(int slot, int left, int right) {
    xstates = grow(xstates, nxstates, &capxstates, sizeof *xstates);
    xstates[nxstates][0] = slot;
    xstates[nxstates][1] = left;
    xstates[nxstates][2] = right;
    nxstates++;
}

int ws_wlen(const WCHAR *s) {
    int n = 0;
    while (s[n]) n++;
    return n;
}

static void widen(WCHAR *dst, const char *src) {
    int i = 0;
    for (; src[i] && i < MAX_STR - 1; i++) dst[i] = (unsigned char) src[i];
    dst[i] = 0;
}

static void wcopy(WCHAR *dst, const WCHAR *src) {
    int i = 0;
    for (; src[i] && i < MAX_STR - 1; i++) dst[i] = src[i];
    dst[i] = 0;
}

/* A new device entry; with vid >= 0 it is a HID device with a path and a hardware id. */
static Device *add(int vid, int pid) {
    if (ws_ndev == MAX_DEV) return NULL;
    Device *d = &ws_dev[ws_ndev++];
    memset(d, 0, sizeof *d);
    d->id = next_id++;
    if (vid >= 0) {
        char s[MAX_STR];
        d->hid = 1;
        snprintf(s, sizeof s, "\\\\?\\hid#vid_%04x&pid_%04x#7&%x&0&0000#{4d1e55b2-f16f-11cf-88cb-001111000030}",
                vid, pid, d->id);
        widen(d->path, s);
        snprintf(s, sizeof s, "HID\\VID_%04X&PID_%04X", vid, pid);
        widen(d->hwid, s);
    }
    return d;
}

void vh_clear_records(void) {
    nreports = 0;
    nxstates = 0;
    ws_scans = 0;
}

void vh_reset(void) {
    ws_ndev = 0;
    ws_fail_writes = 0;
    ws_xinput = 0;
    vh_clear_records();
}

int vh_add_dualsense(int bluetooth) {
    Device *d = add(0x054C, 0x0CE6);
    if (!d) return 0;
    d->out_len = bluetooth ? 78 : 48;
    d->report_id = bluetooth ? 0x31 : 0x02;
    d->has_product = 1;
    widen(d->desc, "Wireless Controller");
    return 1;
}

/* product NULL: the pad answers no product string and has no description. */
int vh_add_pad(const WCHAR *product, int vid, int pid) {
    Device *d = add(vid, pid);
    if (!d) return 0;
    if (product) {
        d->has_product = 1;
        wcopy(d->desc, product);
    }
    return 1;
}

int vh_add_registry_device(const WCHAR *hardware_id, const WCHAR *description) {
    Device *d = add(-1, -1);
    if (!d) return 0;
    wcopy(d->hwid, hardware_id);
    wcopy(d->desc, description);
    return 1;
}

void vh_set_xinput(int connected) {
    ws_xinput = connected;
}

void vh_fail_writes(int fail) {
    ws_fail_writes = fail;
}

int vh_scans(void) {
    return ws_scans;
}

int vh_open_lists(void) {
    return ws_open_lists;
}

int vh_report_count(void) {
    return nreports;
}

int vh_report_len(int i) {
    return reports[i].len;
}

const unsigned char *vh_report_data(int i) {
    return reports[i].data;
}

int vh_xinput_count(void) {
    return nxstates;
}

/* k: 0 slot, 1 left motor, 2 right motor. */
int vh_xinput(int i, int k) {
    return xstates[i][k];
}
