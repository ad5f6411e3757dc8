// Launcher-side contract of a client (shared by every class loader), for running the mod without the game.
package host;

public interface ClientHost {            // implemented by host.client.ClientMain (child loader, public no-arg ctor)
    void start(String name, java.util.UUID uuid, java.nio.file.Path gameDir, java.util.function.Consumer<byte[]> toServer);
    void receive(byte[] packet);         // one S2C channel packet from the server
    void tick();                         // one client tick (50 ms of launcher clock already advanced by the launcher)
    String key();                        // press the mod's menu key mapping ("Kaisen Menu", K)
    String click(String label);          // click the widget whose label matches (case-insensitive; exact, else contains)
    String clickAt(double x, double y);
    String type(String text);            // charTyped for each char into the focused widget/screen
    String press(String key);            // enter | escape | backspace (keyPressed)
    String scroll(double x, double y, double amount);
    String screen();                     // dump: screen class, every string drawn last frame (incl. HUD overlays), widgets
    void shot(java.nio.file.Path png);   // render a frame to PNG
    void guiScale(int scale);            // set the client's GUI scale option (tests)
    void stop();
}
