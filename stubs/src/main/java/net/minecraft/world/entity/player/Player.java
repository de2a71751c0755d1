// Stand-in for Minecraft 1.20.1: Player, a living entity with a game profile, inventory and menus,
// abilities, food, experience, item cooldowns and the melee attack.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    public final InventoryMenu f_36095_; // inventoryMenu
    public AbstractContainerMenu f_36096_; // containerMenu
    private final Abilities abilities = new Abilities();
    protected FoodData f_36097_ = new FoodData(); // foodData
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public int f_36078_; // experienceLevel
    public int f_36079_; // totalExperience
    public float f_36080_; // experienceProgress
    protected int f_36081_; // enchantmentSeed
    public FishingHook f_36083_; // fishing
    private final java.util.Map<ResourceLocation, Integer> stats = new java.util.HashMap<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.m_20084_(profile.getId());
        this.gameProfile = profile;
        this.inventory = new Inventory(this);
        this.f_36095_ = new InventoryMenu(inventory, level == null || !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
            .m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_);
    }

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }
    public PlayerEnderChestContainer m_36327_() { return enderChestInventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return f_36097_; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public int m_36322_() { return f_36081_; }
    public float m_36336_() { return (float) m_21133_(Attributes.f_22286_); }
    /** isSecondaryUseActive */
    public boolean m_36341_() { return m_6144_(); }
    public boolean m_7500_() { return abilities.f_35937_; }
    /** displayClientMessage: shown by the connected player's copy (see ServerPlayer). */
    public void m_5661_(Component message, boolean actionBar) {}
    public void displayClientMessage(Component message, boolean actionBar) { m_5661_(message, actionBar); }

    /** onClimbable: standing in a ladder, vine, scaffolding or similar block. */
    public boolean m_6147_() {
        // Decides by the block's registry path (ladder, any vine, scaffolding), unlike the game,
        // which checks the climbable block tag and also counts an open trapdoor over a ladder.
        if (m_5833_() || level() == null) return false;
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(level().m_8055_(m_20183_()).m_60734_());
        String p = id == null ? "" : id.m_135815_();
        return p.equals("ladder") || p.endsWith("vine") || p.endsWith("vines") || p.endsWith("vines_plant") || p.equals("scaffolding");
    }


    /** onEnchantmentPerformed: pays the levels and draws a new enchanting seed. */
    public void m_7408_(ItemStack stack, int levels) {
        m_6749_(-levels);
        if (f_36079_ < 0) f_36079_ = 0;
        // Draws the seed from non-negative ints only, where the game takes any int.
        f_36081_ = m_217043_().m_188503_(Integer.MAX_VALUE);
    }

    /** playNotifySound: the stand-in plays no sound. */
    public void m_6330_(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {}

    /** onUpdateAbilities: the client copy is refreshed from this state (nothing else to do in one JVM). */
    public void m_6885_() {}

    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    /**
     * Returns the bare profile name, without the team formatting and hover text the game adds.
     */
    @Override public Component m_5446_() { return m_7755_(); }

    /** getDimensions: standing, crouching, swimming/gliding and sleeping sizes. */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return switch (pose) {
            case CROUCHING -> EntityDimensions.m_20395_(0.6F, 1.5F);
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> EntityDimensions.m_20395_(0.6F, 0.6F);
            case SLEEPING, DYING -> EntityDimensions.m_20398_(0.2F, 0.2F);
            default -> EntityDimensions.m_20395_(0.6F, 1.8F);
        };
    }

    @Override
    protected float m_6380_(Pose pose, EntityDimensions dims) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.4F;
            case CROUCHING -> 1.27F;
            case SLEEPING, DYING -> 0.2F;
            default -> 1.62F;
        };
    }

    // ---- experience ----
    /** getXpNeededForNextLevel */
    public int m_36323_() {
        return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
    }

    /** giveExperiencePoints */
    public void m_6756_(int xp) {
        f_36080_ += (float) xp / m_36323_();
        f_36079_ = Math.max(0, Math.min(f_36079_ + xp, Integer.MAX_VALUE));
        while (f_36080_ < 0.0F) {
            float f = f_36080_ * m_36323_();
            if (f_36078_ > 0) { m_6749_(-1); f_36080_ = 1.0F + f / m_36323_(); }
            else { m_6749_(-1); f_36080_ = 0.0F; }
        }
        while (f_36080_ >= 1.0F) {
            f_36080_ = (f_36080_ - 1.0F) * m_36323_();
            m_6749_(1);
            f_36080_ /= m_36323_();
        }
    }

    /** giveExperienceLevels */
    public void m_6749_(int levels) {
        f_36078_ += levels;
        // No level-up sound is played, unlike the game, which plays one when a gain lands on a
        // multiple of 5.
        if (f_36078_ < 0) { f_36078_ = 0; f_36080_ = 0.0F; f_36079_ = 0; }
    }

    /** causeFoodExhaustion */
    public void m_36399_(float amount) {
        if (!abilities.f_35934_ && level() != null && !level().f_46443_) f_36097_.m_38703_(amount);
    }

    /** awardStat(stat, amount) */
    public void m_36222_(ResourceLocation stat, int amount) { stats.merge(stat, amount, Integer::sum); }

    // ---- items ----
    /** drop(stack, traceItem): throws the stack from the eyes into the level. */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(level(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        // Throws straight along the look direction at 0.3 with no random scatter, unlike the game.
        item.m_20256_(m_20154_().m_82490_(0.3));
        if (level() != null && !level().f_46443_) level().m_7967_(item);
        return item;
    }

    @Override
    public ItemStack m_6844_(net.minecraft.world.entity.EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.f_35974_.get(inventory.f_35977_);
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(net.minecraft.world.entity.EquipmentSlot slot, ItemStack stack) {
        ItemStack old = m_6844_(slot);
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
        // Posts the Forge equipment event at once whenever the stack object changes; in the game
        // LivingEntity posts it from its per-tick equipment check.
        if (old != stack) {
            applyEquipment();
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent(this, slot, old, stack));
        }
    }

    // ---- combat ----
    /** getCurrentItemAttackStrengthDelay */
    public float m_36333_() { return (float) (1.0 / m_21133_(Attributes.f_22283_) * 20.0); }
    /** getAttackStrengthScale */
    public float m_36403_(float partial) { return Math.max(0.0F, Math.min(1.0F, (f_20922_ + partial) / m_36333_())); }
    public void m_36334_() { f_20922_ = 0; }

    /** attack: Forge's AttackEntityEvent may cancel; otherwise a blow of attack damage scaled by the charge. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.AttackEntityEvent(this, target))) return;
        float damage = (float) m_21133_(Attributes.f_22281_);
        float scale = m_36403_(0.5F);
        damage *= 0.2F + scale * scale * 0.8F;
        m_36334_();
        // Only the charged base damage is dealt: there is no critical hit, enchantment bonus,
        // knockback, sweep or fire aspect as in the game.
        if (damage > 0.0F && target.level() == level() && target instanceof LivingEntity living
                && living.m_6469_(m_269291_().m_269075_(this), damage)) {
            m_21335_(target);
            m_36399_(0.1F);
        }
    }

    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Damage is never scaled by difficulty here, which the game's player does for sources that
        // scale with difficulty.
        if (abilities.f_35934_ && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_7307_(Entity other) {
        return other instanceof net.minecraft.world.entity.OwnableEntity o && m_20148_().equals(o.m_21805_()) || super.m_7307_(other);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (level() != null) inventory.tick();
        if (level() != null && !level().f_46443_) f_36097_.m_38710_(this);
        cooldowns.m_41518_();
        if (f_36096_ != null && f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) m_6915_();
    }

    /** closeContainer: back to the inventory menu. */
    public void m_6915_() {
        if (f_36096_ != f_36095_) {
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerContainerEvent.Close(this, f_36096_));
        }
        f_36096_ = f_36095_;
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new net.minecraft.nbt.ListTag()));
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", f_36079_);
        // XpP is written as a double tag, where the game writes a float; ender chest items, the
        // selected slot and the score are not saved here, though the game saves them.
        tag.m_128347_("XpP", f_36080_);
        tag.m_128405_("XpSeed", f_36081_);
        f_36097_.m_38719_(tag);
        abilities.m_35945_(tag);
        return tag;
    }

    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
        f_36078_ = tag.m_128451_("XpLevel");
        f_36079_ = tag.m_128451_("XpTotal");
        f_36080_ = (float) tag.m_128459_("XpP");
        f_36081_ = tag.m_128451_("XpSeed");
        f_36097_.m_38715_(tag);
        abilities.m_35950_(tag);
    }
}
