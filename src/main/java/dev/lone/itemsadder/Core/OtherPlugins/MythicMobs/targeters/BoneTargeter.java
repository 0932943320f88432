/*
 * A MythicMobs location targeter that aims a skill at the current world position of a named bone
 * on the caster's custom entity. The bone name is read once from the skill line's "bone" option.
 * Each getLocations call converts the caster to a Bukkit entity, looks it up in the custom entity
 * registry, finds the bone and returns a one-element list holding its position. A non-living
 * caster, a caster that is not a custom entity, or an unknown bone name each log a message and
 * return an empty list, so the skill gets no target.
 */
package dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.targeters;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.targeters.ILocationTargeter;
import io.lumine.mythic.bukkit.BukkitAdapter;

import itemsadder.packet.PluginLog;
import itemsadder.packet.CustomEntityRegistry;
import itemsadder.packet.CustomEntity;
import itemsadder.packet.EntityBone;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class BoneTargeter implements ILocationTargeter
{
    /**
     * Fixed when the skill line is parsed, so every getLocations call on this targeter looks up
     * the same bone.
     */
    private final String boneName;

    public BoneTargeter(MythicLineConfig mlc) {
        this.boneName = mlc.getString("bone");
    }

    @Override
    public Collection getLocations(SkillMetadata data)
    {
        // The Bukkit entity is needed both for the registry lookup and for the world the bone
        // position is placed in.
        var bukkitEntity = BukkitAdapter.adapt(data.getCaster().getEntity());
        if (!(bukkitEntity instanceof LivingEntity))
        {
            PluginLog.error("Error loading MythicMobs entity: " + bukkitEntity.getName() + ". You must use only living entities. For example: ZOMBIE, SKELETON...");
            return Collections.emptyList();
        }
        CustomEntity customEntity =  CustomEntityRegistry.getInstance().getCustomEntity(bukkitEntity);
        if(customEntity != null)
        {
            EntityBone bone = customEntity.getBone(boneName);
            if(bone != null)
            {
                // Only the first three slots are used, as x, y and z. The world comes from the
                // caster, and yaw and pitch stay at zero.
                double[] pos = bone.position.toArray();
                Location location = new Location(bukkitEntity.getWorld(), pos[0], pos[1], pos[2]);
                // The position is converted back to a MythicMobs location because the targeter
                // interface returns those.
                return Collections.singletonList(BukkitAdapter.adapt(location));
            }else{
                PluginLog.warn("[Mythicmobs] Warning: Unknown bone name for entity " + customEntity.getName());
                return Collections.emptyList();
            }
        }else{
            PluginLog.warn("Warning: MythicMobs entity " + bukkitEntity.getUniqueId() + " " + bukkitEntity.getName() + " - " + bukkitEntity.getLocation() + " is not a custom entity!");
            return Collections.emptyList();
        }
    }
}
