// Stand-in for Minecraft 1.20.1: Animal, a breedable creature with love mode.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return super.m_142606_(level, partner); }

    /** isFood: wheat, unless a subclass says otherwise. */
    public boolean m_6898_(ItemStack stack) {
        return stack.m_150930_(net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", "wheat")));
    }
    public boolean m_27593_() { return inLove > 0; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Love only counts down here; Minecraft also clears it while the animal's age is not zero.
        if (inLove > 0) inLove--;
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) { super.m_20240_(tag); tag.m_128405_("InLove", inLove); return tag; }

    @Override
    public void m_20258_(CompoundTag tag) { super.m_20258_(tag); inLove = tag.m_128451_("InLove"); }
}
