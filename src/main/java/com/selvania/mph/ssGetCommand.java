/*
 * Enumerates the kinds of command that can be recorded, with cmd_None as the empty value.
 */
package com.selvania.mph;

//==========================================================
// 紀錄package的種類

enum ssGetCommand {
	cmd_None,
	cmd_GetDeviceInnfo,
}
