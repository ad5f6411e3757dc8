// Stand-in for Minecraft's Player (host API), for running the mod without the game.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** DATA_PLAYER_MODE_CUSTOMISATION: the shown skin layers */
    protected static final EntityDataAccessor<Byte> f_36089_ = new EntityDataAccessor<>();

    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private int containerCounter;
    /** containerMenu: the open menu, null when none is open */
    public AbstractContainerMenu f_36096_;
    /** Every stack this player dropped, oldest first (the launcher shows them). */
    public final List<ItemStack> drops = new ArrayList<>();

    public Player(Level level, GameProfile profile) {
        super(level, profile.getId());
        this.profile = profile;
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    @Override public String m_6302_() { return profile.getName(); }

    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : ItemStack.f_41583_; }

    /** drop: throws the stack into the world in front of the player; null if empty */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        drops.add(stack);
        return new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.5, m_20189_());
    }

    /** openMenu: closes the open menu, then opens the provider's */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != null) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        return OptionalInt.of(containerCounter);
    }

    /** closeContainer */
    public void m_6915_() {
        AbstractContainerMenu menu = f_36096_;
        f_36096_ = null;
        if (menu != null) menu.m_6877_(this);
    }
}
