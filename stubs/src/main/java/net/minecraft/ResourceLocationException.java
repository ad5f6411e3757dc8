// Stand-in for Minecraft's ResourceLocationException (host API), for running the mod without the game.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
