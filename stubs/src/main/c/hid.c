/* Stand-in for Windows' hid.dll: the HID class guid, output report length (HIDP_CAPS), output
 * reports and product strings of libwinstub's devices. The HidD_ calls return BOOLEAN on
 * Windows; here a full int, which is what the mod reads. */
#include "winstub.h"

#include <stdlib.h>
#include <string.h>

#define HIDP_STATUS_SUCCESS 0x00110000

void HidD_GetHidGuid(void *guid) {
    memcpy(guid, ws_hid_guid, 16);
}

/* The preparsed data holds the output report length. */
int HidD_GetPreparsedData(HANDLE h, void **preparsed) {
    Device *d = ws_find((intptr_t) h);
    int *p = d ? malloc(sizeof *p) : NULL;
    if (!p) {
        ws_error = ERROR_INVALID_HANDLE;
        return 0;
    }
    *p = d->out_len;
    *preparsed = p;
    return 1;
}

/* HIDP_CAPS is 64 bytes: Usage, UsagePage, InputReportByteLength, OutputReportByteLength, ... */
int32_t HidP_GetCaps(const void *preparsed, unsigned char *caps) {
    uint16_t c[32] = {0};
    c[0] = 0x05; // Game Pad
    c[1] = 0x01; // Generic Desktop
    c[3] = (uint16_t) *(const int *) preparsed;
    memcpy(caps, c, sizeof c);
    return HIDP_STATUS_SUCCESS;
}

int HidD_FreePreparsedData(void *preparsed) {
    free(preparsed);
    return 1;
}

int HidD_SetOutputReport(HANDLE h, const void *report, uint32_t len) {
    return ws_write(h, report, len);
}

int HidD_GetProductString(HANDLE h, void *buf, uint32_t bytes) {
    Device *d = ws_find((intptr_t) h);
    if (!d || !d->has_product) {
        ws_error = ERROR_INVALID_PARAMETER;
        return 0;
    }
    DWORD need = 2 * (ws_wlen(d->desc) + 1);
    if (bytes < need) {
        ws_error = ERROR_INSUFFICIENT_BUFFER;
        return 0;
    }
    memcpy(buf, d->desc, need);
    return 1;
}
