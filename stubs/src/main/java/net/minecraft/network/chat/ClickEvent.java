// Stand-in for Minecraft's ClickEvent (host API), for running the mod without the game.
package net.minecraft.network.chat;

public class ClickEvent {
    public enum Action { RUN_COMMAND, SUGGEST_COMMAND }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }
}
