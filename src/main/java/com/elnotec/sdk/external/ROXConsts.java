package com.elnotec.sdk.external;

/**
 * Keys of the engine options; each value is a Boolean.
 */
public final class ROXConsts {
    public static final String ENGINE_OPTIONS_MUTE_BLUETOOTH_OFF_ALERT = "muteBluetoothOffAlert";
    public static final String ENGINE_OPTIONS_START_LIMIT_AD_TARGETING = "startLimitAdTargeting";
    public static final String ENGINE_OPTIONS_START_LOCATION_DEACTIVATED = "startLocationDeactivated";
}
