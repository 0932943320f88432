// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import net.minecraft.world.entity.Display;

import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class CraftItemDisplay extends CraftEntity implements ItemDisplay {
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private int interpolationDelay;
    private int interpolationDuration;
    public CraftItemDisplay(CraftServer server, Display.ItemDisplay entity) {
        super(server, entity);
    }

    @Override
    public Display.ItemDisplay getHandle() {
        return (Display.ItemDisplay) entity;
    }

    @Override
    public void setInterpolationDelay(int ticks) {
        interpolationDelay = ticks;
    }

    @Override
    public void setInterpolationDuration(int ticks) {
        interpolationDuration = ticks;
    }

    @Override
    public Transformation getTransformation() {
        return new Transformation(transformation.getTranslation(), transformation.getLeftRotation(), transformation.getScale(), transformation.getRightRotation());
    }

    @Override
    public void setTransformation(Transformation transformation) {
        // Only this wrapper keeps the transformation and the entity itself is not changed, unlike
        // CraftBukkit, which writes it to the display's synced data.
        this.transformation = new Transformation(transformation.getTranslation(), transformation.getLeftRotation(), transformation.getScale(), transformation.getRightRotation());
    }
}
