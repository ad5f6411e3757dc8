// Stand-in for Minecraft's MenuType (host API), for running the mod without the game.
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    /** GENERIC_9x1 .. GENERIC_9x6 */
    public static final MenuType<ChestMenu> f_39957_ = new MenuType<>(), f_39958_ = new MenuType<>(),
            f_39959_ = new MenuType<>(), f_39960_ = new MenuType<>(), f_39961_ = new MenuType<>(), f_39962_ = new MenuType<>();

    private MenuType() {}
}
