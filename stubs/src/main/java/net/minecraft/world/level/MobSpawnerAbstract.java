// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.level.storage.ValueInput;

/** A spawner's settings, loaded from and saved to NBT (saved as shorts). */
public class MobSpawnerAbstract {
    private short minSpawnDelay = 200;
    private short spawnCount = 4;
    private short maxNearbyEntities = 6;
    private short requiredPlayerRange = 16;
    private NBTTagCompound spawnData = new NBTTagCompound();

    /** load */
    public void a(World level, BlockPosition position, ValueInput input) {
        minSpawnDelay = (short) input.getIntOr("MinSpawnDelay", minSpawnDelay);
        spawnCount = (short) input.getIntOr("SpawnCount", spawnCount);
        maxNearbyEntities = (short) input.getIntOr("MaxNearbyEntities", maxNearbyEntities);
        requiredPlayerRange = (short) input.getIntOr("RequiredPlayerRange", requiredPlayerRange);
        spawnData = input.compound("SpawnData").orElseGet(NBTTagCompound::new);
    }

    public void save(NBTTagCompound tag) {
        tag.a("MinSpawnDelay", minSpawnDelay);
        tag.a("SpawnCount", spawnCount);
        tag.a("MaxNearbyEntities", maxNearbyEntities);
        tag.a("RequiredPlayerRange", requiredPlayerRange);
        tag.a("SpawnData", spawnData);
    }
}
