/*
 * Adapts the server's recipe registry so that recipes whose holder string starts with
 * CUSTOM_PREFIX are hidden from clients and come first in lookup order. register wires two packet
 * listeners that share this object, and unregister removes them and empties the pattern cache. The
 * reordering methods replace the CraftingManager's recipe multimap d with a reordered
 * LinkedHashMultimap copy. The furnace methods read and write a key inside each furnace's cached
 * recipe lookup by reflection. The matching methods test a crafting grid either against server
 * recipes or against a Bukkit shaped recipe, using their own cell-by-cell ingredient rules.
 */
package itemsadder.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.IInventory;
import net.minecraft.world.inventory.InventoryCrafting;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingManager;
import net.minecraft.world.item.crafting.IRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeItemStack;
import net.minecraft.world.item.crafting.Recipes;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.entity.TileEntityFurnace;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Furnace;
import org.bukkit.craftbukkit.v1_20_R4.block.CraftFurnace;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R4.inventory.CraftInventoryCrafting;
import org.bukkit.craftbukkit.v1_20_R4.inventory.CraftShapedRecipe;
import org.bukkit.craftbukkit.v1_20_R4.util.CraftNamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;

public class RecipeManager extends RecipeManagerBase implements RecipeBridge {

    /**
     * Found once by field type when the class loads: the TileEntityFurnace field whose type is
     * CraftingManager.a, shared by both furnace methods.
     */
    static Field furnaceRecipeField = ReflectionUtil.findField(TileEntityFurnace.class, CraftingManager.a.class);
    /**
     * The MinecraftKey-typed field inside the CraftingManager.a object; it is found lazily on the
     * first furnace call because its class is taken from a live object, then reused by every
     * instance.
     */
    static Field recipeKeyField;
    /**
     * Holds one shaped pattern per Bukkit recipe key, built by matchesShapedRecipe; entries are
     * only ever added there and dropped by unregister, so a recipe changed under the same key
     * keeps its old pattern until then.
     */
    Map<NamespacedKey, ShapedRecipePattern> patternCache = new Object2ObjectOpenHashMap<>();

    /**
     * Applies the same prefix test as the packet listeners, so the holders moved forward here are
     * the ones hidden from clients.
     */
    private static boolean isCustomRecipe(RecipeHolder<?> holder) {
        String path = holder.a().b();
        return path.startsWith(CUSTOM_PREFIX);
    }

    @Override
    public void register() {
        // Both listeners receive this instance, which is how RecipeUpdateListener reaches the
        // shared cleanedRecipes map; RECIPES is handled at LOWEST priority and RECIPE_UPDATE at
        // NORMAL.
        recipeUpdateListener = new RecipeUpdateListener(this, plugin, ListenerPriority.NORMAL, PacketType.Play.Server.RECIPE_UPDATE);
        recipesListener = new RecipesListener(this, plugin, ListenerPriority.LOWEST, PacketType.Play.Server.RECIPES);
        this.registerListeners();
    }

    @Override
    public void unregister() {
        RecipeBridge.super.unregister();
        this.unregisterListeners();
        // Clearing here means patterns are rebuilt from the current Bukkit recipes after the next
        // register.
        this.patternCache.clear();
    }

    @Override
    public Object getRecipeHolder(NamespacedKey key) {
        // Returns null rather than an empty Optional when no recipe is registered under the key;
        // setFurnaceRecipeKey relies on that null.
        return MinecraftServer.getServer().aJ().a(CraftNamespacedKey.toMinecraft(key)).orElse(null);
    }

    @Override
    public Object toMinecraftKey(NamespacedKey key) {
        return new MinecraftKey(key.toString());
    }

    @Override
    public void sendRecipes(Player player, List list) {
        ((CraftPlayer) player).getHandle().a((Collection<RecipeHolder<?>>) list);
    }

    @Override
    public void moveLastRecipeToFront(RecipeType recipeType) {
        // The switch has no default, so a new RecipeType constant stops compilation until it is
        // mapped here.
        Recipes<?> group = switch (recipeType) {
            case CRAFTING -> Recipes.a;
            case SMELTING -> Recipes.b;
            case BLASTING -> Recipes.c;
            case SMOKING -> Recipes.d;
            case CAMPFIRE_COOKING -> Recipes.e;
            case STONECUTTING -> Recipes.f;
            case SMITHING -> Recipes.g;
        };

        CraftingManager manager = MinecraftServer.getServer().aJ();
        // A reduce that keeps its second argument yields the group's last holder; an empty group
        // yields nothing and the multimap is left as it is.
        Optional<RecipeHolder<?>> lastRecipe = manager.d.get(group).stream().reduce((first, second) -> second);

        if(lastRecipe.isPresent()) {
            RecipeHolder<?> lastHolder = lastRecipe.get();
            // Works on a copy and installs it at the end, so the live multimap is replaced as a
            // whole rather than edited in place.
            Multimap<Recipes<?>, RecipeHolder<?>> newRecipes = LinkedHashMultimap.create(manager.d);
            // LinkedHashMultimap holds each value once per key, so this put adds nothing when
            // lastHolder is already in the group.
            newRecipes.put(group, lastHolder);

            List<RecipeHolder<?>> list = new java.util.LinkedList<>(newRecipes.get(group));
            // The list now holds lastHolder twice, and replaceValues keeps only the first copy:
            // group [A, B, C] gives list [C, A, B, C], and the group becomes [C, A, B].
            list.addFirst(lastHolder);

            newRecipes.replaceValues(group, list);

            manager.d = newRecipes;
        }
    }

    @Override
    public void reorderCustomRecipes() {
        // Custom holders are moved to the front one at a time in the order found, so they end up
        // first and reversed: [A, X1, B, X2] becomes [X1, A, B, X2] and then [X2, X1, A, B].
        for (RecipeType recipeType : RecipeType.values()) {
            Recipes<?> group = switch (recipeType) {
                case CRAFTING -> Recipes.a;
                case SMELTING -> Recipes.b;
                case BLASTING -> Recipes.c;
                case SMOKING -> Recipes.d;
                case CAMPFIRE_COOKING -> Recipes.e;
                case STONECUTTING -> Recipes.f;
                case SMITHING -> Recipes.g;
            };

            CraftingManager manager = MinecraftServer.getServer().aJ();
            // Collected before the multimap is touched, so moving holders does not disturb the
            // list being iterated.
            List<RecipeHolder<?>> recipeHolders = manager.d
                    .get(group)
                    .stream()
                    .filter(RecipeManager::isCustomRecipe)
                    .toList();

            if (!recipeHolders.isEmpty()) {
                // One copy per group takes every move; assigning it to manager.d inside the loop
                // installs the same object again each time.
                Multimap<Recipes<?>, RecipeHolder<?>> newRecipes = LinkedHashMultimap.create(manager.d);

                for (RecipeHolder recipeHolder : recipeHolders) {
                    newRecipes.put(group, recipeHolder);

                    List<RecipeHolder<?>> list = new java.util.LinkedList<>(newRecipes.get(group));
                    list.addFirst(recipeHolder);
                    newRecipes.replaceValues(group, list);

                    manager.d = newRecipes;
                }
            }
        }
    }

    @Override
    public NamespacedKey getFurnaceRecipeKey(Furnace furnace) {
        TileEntityFurnace tileEntity = (TileEntityFurnace) ((CraftFurnace) furnace).getTileEntity();
        CraftingManager.a furnaceRecipes = (CraftingManager.a) ReflectionUtil.getFieldValue(furnaceRecipeField, tileEntity);

        if (recipeKeyField == null) {
            // Resolved from the runtime class of the first lookup object seen, then cached in the
            // static field for every later furnace.
            recipeKeyField = ReflectionUtil.findField(furnaceRecipes.getClass(), MinecraftKey.class);
        }
        // Checked only when assertions are enabled.
        assert recipeKeyField != null;

        // A key is returned only if the field holds one and the server still has a recipe under
        // it; an unset field or an unknown key both give null.
        if (ReflectionUtil.getFieldValue(recipeKeyField, furnaceRecipes) instanceof MinecraftKey key) {
            if (MinecraftServer.getServer().aJ().a(key).isPresent()) {
                return new NamespacedKey(key.b(), key.a());
            }
        }
        return null;
    }

    @Override
    public void setFurnaceRecipeKey(Furnace furnace, NamespacedKey key) {
        TileEntityFurnace tileEntity = (TileEntityFurnace) ((CraftFurnace) furnace).getTileEntity();
        CraftingManager.a furnaceRecipes = (CraftingManager.a) ReflectionUtil.getFieldValue(furnaceRecipeField, tileEntity);

        if (recipeKeyField == null) {
            recipeKeyField = ReflectionUtil.findField(furnaceRecipes.getClass(), MinecraftKey.class);
        }
        assert recipeKeyField != null;

        RecipeHolder<?> holder = (RecipeHolder<?>) this.getRecipeHolder(key);
        // A key with no registered recipe writes null, which clears the furnace's stored key
        // instead of leaving the old one.
        ReflectionUtil.setFieldValue(recipeKeyField, furnaceRecipes, holder == null ? null : holder.a());
    }

    @Override
    public Set getRecipeStrings(Set set) {
        CraftingManager manager = MinecraftServer.getServer().aJ();
        Set<String> stringSet = new HashSet<>();
        // Only Recipes.a, the group CRAFTING maps to, is scanned. A holder is kept when its
        // holder.a().b() string is in the given set, and its full holder.a() string is returned;
        // the HashSet result is unordered, and equal strings collapse.
        for (RecipeHolder craftingRecipe : manager.d.get(Recipes.a)) {
            if (!set.contains(craftingRecipe.a().b())) {
                continue;
            }

            stringSet.add(craftingRecipe.a().toString());
        }
        return stringSet;
    }

    @Override
    public String findMatchingRecipe(CraftingInventory inventory) {
        CraftInventoryCrafting craftingInventory = (CraftInventoryCrafting) inventory;
        // Returns null unless the grid's inventory owner is a CraftPlayer, whose world is passed
        // to each recipe test.
        if (craftingInventory.getInventory().getOwner() instanceof CraftPlayer player) {
            CraftingManager manager = MinecraftServer.getServer().aJ();

            IInventory matrixInventory = craftingInventory.getMatrixInventory();
            World world = player.getHandle().dP();

            // First non-custom crafting recipe that matches the grid
            for (RecipeHolder<?> holder : manager.d.get(Recipes.a)) {
                IRecipe recipe = holder.b();
                if (holder.a().b().startsWith(CUSTOM_PREFIX)) {
                    continue;
                }

                // Iteration follows manager.d's order, so which match is returned depends on any
                // earlier reordering.
                if (recipe.a(matrixInventory, world)) {
                    return holder.a().toString();
                }
            }
        }
        return null;
    }

    @Override
    public boolean matchesShapedRecipe(ShapedRecipe recipe, CraftingInventory inventory) {
        InventoryCrafting craftInventory = (InventoryCrafting) ((CraftInventoryCrafting) inventory).getMatrixInventory();
        // The lambda runs only on the first call for a key; later calls reuse the cached pattern.
        ShapedRecipePattern pattern = this.patternCache.computeIfAbsent(recipe.getKey(), (key) -> {
            // Fetched again from Bukkit by key and cast to CraftShapedRecipe, so the passed recipe
            // supplies only its key.
            CraftShapedRecipe craftShapedRecipe = ((CraftShapedRecipe) Bukkit.getRecipe(recipe.getKey()));
            Map<Character, RecipeChoice> choiceMap = craftShapedRecipe.getChoiceMap();
            // transformValues returns a live view, so removing null choices below also removes
            // those entries from stackMap before the pattern is built.
            Map<Character, RecipeItemStack> stackMap = Maps.transformValues(choiceMap, choice -> craftShapedRecipe.toNMS(choice, false));

            String[] shape = craftShapedRecipe.getShape();
            // ShapeUtil receives the choice map while its null entries are still present.
            String[] smallerShape = ShapeUtil.shrinkShape(shape, choiceMap);
            choiceMap.values().removeIf(Objects::isNull);

            return ShapedRecipePattern.a(stackMap, smallerShape);
        });
        // Tries every offset at which the pattern fits inside the grid in both dimensions; with a
        // grid f() of 3 and a pattern a() of 2, i takes 0 and 1. At each offset the mirrored form
        // is tried before the straight one, and the first match returns true.
        for (int i = 0; i <= craftInventory.f() - pattern.a(); i++) {
            for (int j = 0; j <= craftInventory.g() - pattern.b(); j++) {
                if (this.matchPattern(craftInventory, i, j, pattern.c(), pattern.a(), pattern.b(), true)) {
                    return true;
                }

                if (this.matchPattern(craftInventory, i, j, pattern.c(), pattern.a(), pattern.b(), false)) {
                    return true;
                }
            }
        }

        return false;
    }

    // Checks the grid against the pattern placed at the given offset, mirrored or straight
    private boolean matchPattern(InventoryCrafting inventory, int offsetX, int offsetY, NonNullList<RecipeItemStack> recipeItemStacks, int width, int height, boolean mirrored) {
        // Every grid cell is checked, not only those under the pattern, so a cell outside it must
        // satisfy RecipeItemStack.a or the whole placement fails.
        for (int k = 0; k < inventory.f(); ++k) {
            for (int l = 0; l < inventory.g(); ++l) {
                int m = k - offsetX;
                int n = l - offsetY;
                RecipeItemStack stack = RecipeItemStack.a;
                if (m >= 0 && n >= 0 && m < width && n < height) {
                    if (mirrored) {
                        // Mirrored lookup reverses the column. For example, with width 3, m = 0 and
                        // n = 1, this reads index 5, while the straight lookup reads index 3.
                        stack = recipeItemStacks.get(width - m - 1 + n * width);
                    } else {
                        stack = recipeItemStacks.get(m + n * width);
                    }
                }

                // Grid slots are read row by row with stride f(): cell k = 1, l = 2 in a grid with
                // f() of 3 is slot 7.
                if (!matchesIngredient(stack, inventory.a(k + l * inventory.f()))) {
                    return false;
                }
            }
        }

        return true;
    }

    private static boolean matchesIngredient(RecipeItemStack stack, ItemStack itemStack) {
        // A null slot fails before the ingredient is examined.
        if (itemStack == null) {
            return false;
        }

        // When stack.c() holds, itemStack.e() alone decides and the accepted stacks are not
        // consulted.
        if (stack.c()) {
            return itemStack.e();
        }

        // Any stack from stack.a() that matches gives true; none, or an empty array, gives false.
        for (ItemStack accepted : stack.a()) {
            // A candidate that fails either cheap comparison is skipped, and the search continues
            // with the next one.
            if (accepted.g() != itemStack.g()) {
                continue;
            }

            if (accepted.d().d() != itemStack.d().d()) {
                continue;
            }

            // When both stacks count as custom, only isSameCustomItem decides and ItemStack.c is
            // never reached; one custom and one plain stack fall through to ItemStack.c.
            if (ItemStackUtil.isCustomItem(accepted) && ItemStackUtil.isCustomItem(itemStack)) {
                if (ItemStackUtil.isSameCustomItem(accepted, itemStack)) return true;
                continue;
            }

            if (ItemStack.c(accepted, itemStack)) return true;
        }

        return false;
    }
}
