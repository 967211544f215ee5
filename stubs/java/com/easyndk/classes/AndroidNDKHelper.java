/*
 * Stand-in for EasyNDK's AndroidNDKHelper, the bridge between cocos2d-x and Java (the engine is not
 * in this repository). The engine calls a public receiver method by name with a JSON object;
 * messages for the game go to the engine stand-in.
 */
package com.easyndk.classes;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class AndroidNDKHelper {
    private static Object receiver;

    public static void setNDKReceiver(Object ndkReceiver) {
        receiver = ndkReceiver;
    }

    public static void sendMessageWithParameters(String methodToCall, JSONObject paramList) {
        Cocos2dxHelper.onMessage(methodToCall, paramList.toString());
    }

    /** The engine's call of a receiver method: the method's name and its JSON parameters. */
    public static void receiveCppMessage(String methodName, String json) throws Exception {
        receiver.getClass().getMethod(methodName, JSONObject.class).invoke(receiver, new JSONObject(json));
    }
}
