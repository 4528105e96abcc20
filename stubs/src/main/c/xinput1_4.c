/* Stand-in for Windows' xinput1_4.dll: slot 0 is connected when libwinstub says so, and every
 * vibration set on any slot is recorded, also one the slot refuses as not connected. */
#include "winstub.h"

#include <string.h>

/* XINPUT_STATE is 16 bytes: packet number and the gamepad's buttons, triggers and sticks. */
DWORD XInputGetState(DWORD slot, void *state) {
    if (slot != 0 || !ws_xinput) return ERROR_DEVICE_NOT_CONNECTED;
    memset(state, 0, 16);
    return 0;
}

/* XINPUT_VIBRATION: wLeftMotorSpeed, wRightMotorSpeed. */
DWORD XInputSetState(DWORD slot, const uint16_t *vibration) {
    ws_record_xinput((int) slot, vibration[0], vibration[1]);
    if (slot != 0 || !ws_xinput) return ERROR_DEVICE_NOT_CONNECTED;
    return 0;
}
