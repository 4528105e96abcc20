// Stand-in for the optional NPC mod (not available here): its NPCs are living entities of this class.
package noppes.npcs.entity;

import net.minecraft.world.entity.LivingEntity;

public class EntityNPCInterface extends LivingEntity {
}
