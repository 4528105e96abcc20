/* Stand-in for Windows' HID/XInput devices: the device state shared by the stand-in DLLs
 * (libsetupapi, libhid, libkernel32, libxinput1_4), kept in libwinstub so that all of them see
 * one state. Tests and runs set it through the vh_* exports (standin.VirtualHid). */
#ifndef WINSTUB_H
#define WINSTUB_H

#include <stdint.h>

typedef int BOOL;
typedef uint32_t DWORD;
typedef uint16_t WCHAR;
typedef void *HANDLE;

#define MAX_DEV 16
#define MAX_STR 128
#define MAX_REPORT 128

#define ERROR_FILE_NOT_FOUND 2
#define ERROR_INVALID_HANDLE 6
#define ERROR_INVALID_DATA 13
#define ERROR_INVALID_PARAMETER 87
#define ERROR_INSUFFICIENT_BUFFER 122
#define ERROR_NO_MORE_ITEMS 259
#define ERROR_DEVICE_NOT_CONNECTED 1167

typedef struct {
    int id;          /* never reused; also the device's file handle */
    int hid;         /* 1: has a HID interface (path, CreateFileW); 0: registry entry only */
    int out_len;     /* HIDP_CAPS OutputReportByteLength */
    int report_id;   /* first byte of the one output report the device takes; 0: none */
    int has_product; /* HidD_GetProductString answers only when set */
    WCHAR path[MAX_STR], hwid[MAX_STR], desc[MAX_STR]; /* desc is also the product string */
} Device;

/* A device information set from SetupDiGetClassDevsW: the ids present when it was made. */
typedef struct {
    int ifaces;
    int n;
    int ids[MAX_DEV];
} DevSet;

extern const unsigned char ws_hid_guid[16];
extern Device ws_dev[MAX_DEV];
extern int ws_ndev;
extern int ws_fail_writes;
extern int ws_xinput;
extern int ws_scans;
extern int ws_open_lists;
extern __thread DWORD ws_error;

/* The present device with this id (a handle or a set entry's Reserved field), or NULL. */
Device *ws_find(intptr_t id);
/* Records an output report; returns 1, or 0 with ws_error set when the device refuses it. */
int ws_write(HANDLE h, const unsigned char *buf, DWORD len);
void ws_record_xinput(int slot, int left, int right);
int ws_wlen(const WCHAR *s);

#endif
