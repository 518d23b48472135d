package cn.uc.gamesdk.param;

import java.util.HashMap;

/**
 * Stand-in for the UC game SDK's call parameters: named values.
 */
public class SDKParams extends HashMap<String, Object> {
}
