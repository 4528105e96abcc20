/* Stand-in for Windows' kernel32.dll: opening libwinstub's HID devices by path, writing output
 * reports to them, and the thread's last error. A handle is the device's id. */
#include "winstub.h"

#include <stddef.h>

static int lower(int c) {
    return c >= 'A' && c <= 'Z' ? c + 32 : c;
}

/* Paths compare ignoring ASCII case, as Windows does. */
HANDLE CreateFileW(const WCHAR *path, DWORD access, DWORD share, void *security, DWORD disposition,
        DWORD flags, HANDLE template_file) {
    for (int i = 0; i < ws_ndev; i++) {
        const WCHAR *p = ws_dev[i].path;
        if (!ws_dev[i].hid) continue;
        size_t k = 0;
        while (p[k] && lower(p[k]) == lower(path[k])) k++;
        if (!p[k] && !path[k]) return (HANDLE) (intptr_t) ws_dev[i].id;
    }
    ws_error = ERROR_FILE_NOT_FOUND;
    return (HANDLE) -1; // INVALID_HANDLE_VALUE
}

BOOL CloseHandle(HANDLE h) {
    return 1;
}

BOOL WriteFile(HANDLE h, const void *buf, DWORD len, DWORD *written, void *overlapped) {
    int ok = ws_write(h, buf, len);
    if (written) *written = ok ? len : 0;
    return ok;
}

DWORD GetLastError(void) {
    return ws_error;
}
