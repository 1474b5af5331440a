// Stand-in for the Unity engine's UnityPlayer (the host program that loads the SDK): it only prints
// each message that the SDK sends to the game.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only prints; Unity delivers the message to the named object.
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
