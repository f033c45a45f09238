/*
 * Reports whether a player is in Epic Fight's battle mode without a compile-time dependency on
 * that mod. isEpicFightBattleMode loads its classes by name, asks the capabilities class for the
 * player's patch, reads its player mode and compares that mode's name to EPICFIGHT. Both helpers
 * resolve methods through findMethod, and every failure along the way collapses to false.
 */
package com.dornetix.cosmetics.utils;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

public final class EpicFightUtils
{
    private static final String CAPABILITIES = "yesman.epicfight.world.capabilities.EpicFightCapabilities";
    private static final String PLAYER_PATCH = "yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch";

    public static boolean isLoaded() { return ModList.get().isLoaded("epicfight"); }

    public static boolean isEpicFightBattleMode(Player player)
    {
        if (player == null || !isLoaded()) return false;

        try
        {
            // Passing false skips static initialisation; a missing class throws and lands in the
            // catch, yielding false.
            Class<?> capabilities = Class.forName(CAPABILITIES, false, EpicFightUtils.class.getClassLoader());
            Class<?> playerPatchClass = Class.forName(PLAYER_PATCH, false, EpicFightUtils.class.getClassLoader());

            Object patch = getEntityPatch(capabilities, playerPatchClass, player);
            if (patch == null) return false;

            Object mode = invoke(patch, "getPlayerMode");
            if (mode == null) return false;

            // An enum mode is judged by its constant name, so a custom toString cannot change the
            // result. Other objects fall back to toString, and both comparisons ignore case.
            if (mode instanceof Enum<?> e) return "EPICFIGHT".equalsIgnoreCase(e.name());
            return "EPICFIGHT".equalsIgnoreCase(mode.toString());
        }
        catch (Throwable t) { return false; }
    }

    private static Object getEntityPatch(Class<?> capabilities, Class<?> playerPatchClass, LivingEntity entity) throws Exception
    {
        // Static getEntityPatch(entity, patch class) looked up reflectively
        Method m = findMethod(capabilities, "getEntityPatch", 2);
        if (m == null) return null;
        m.setAccessible(true);
        // The receiver is null because the method is called as a static one.
        return m.invoke(null, entity, playerPatchClass);
    }

    private static Object invoke(Object target, String methodName) throws Exception
    {
        Method m = findMethod(target.getClass(), methodName, 0);
        if (m == null) return null;
        m.setAccessible(true);
        return m.invoke(target);
    }

    private static Method findMethod(Class<?> start, String name, int paramCount)
    {
        Class<?> cur = start;
        while (cur != null)
        {
            for (Method m : cur.getDeclaredMethods())
            {
                // Matches on name and parameter count only. The first method found, starting at
                // the given class and walking up the superclasses, wins regardless of parameter
                // types, and interfaces are not searched.
                if (m.getName().equals(name) && m.getParameterCount() == paramCount)
                {
                    return m;
                }
            }
            cur = cur.getSuperclass();
        }
        return null;
    }
}
