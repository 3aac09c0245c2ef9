package app.dialog

/**
 * The device permission a PermissionDialog asks for.
 */
internal enum class PermissionType { CAMERA, LOCATION }
