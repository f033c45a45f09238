/*
 * Detects whether an entity is being animated by the mobends mod, reached entirely by reflection.
 * The registry's static instance field supplies a bender for the entity, and that bender's
 * isAnimated result decides. The player-facing checks first rule out Epic Fight battle mode, so
 * that mode takes precedence over mobends.
 */
package com.dornetix.cosmetics.utils;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

public final class MoBendsUtils
{
    private static final String REGISTRY = "goblinbob.mobends.core.bender.EntityBenderRegistry";

    private MoBendsUtils() {}

    public static boolean isLoaded() { return ModList.get().isLoaded("mobends"); }

    public static boolean isMoBendsPlayer(Player player)
    {
        if (player == null || !isLoaded()) return false;
        // While a player is in Epic Fight battle mode, they are never reported as
        // mobends-animated.
        if (EpicFightUtils.isEpicFightBattleMode(player)) return false;
        return isMoBendsAnimated(player);
    }

    public static boolean isMoBendsAnimated(LivingEntity entity)
    {
        if (entity == null || !isLoaded()) return false;

        try
        {
            Class<?> registryClass = Class.forName(REGISTRY, false, MoBendsUtils.class.getClassLoader());
            // getField finds only a public field, and the null receiver works because instance is
            // static.
            Object instance = registryClass.getField("instance").get(null);

            Method getForEntity = findMethod(registryClass, "getForEntity", 1);
            if (getForEntity == null) return false;
            getForEntity.setAccessible(true);

            Object bender = getForEntity.invoke(instance, entity);
            if (bender == null) return false;

            Method isAnimated = findMethod(bender.getClass(), "isAnimated", 0);
            if (isAnimated == null) return false;

            isAnimated.setAccessible(true);
            Object res = isAnimated.invoke(bender);
            // Only a Boolean true counts; a null or non-Boolean result gives false.
            return (res instanceof Boolean b) && b;
        }
        catch (Throwable t) { return false; }
    }

    public static boolean isMoBendsActive(Player player) { return isMoBendsPlayer(player); }

    /**
     * Runs the same checks in the same order as isMoBendsPlayer, so the two always agree.
     */
    public static boolean isMoBendsOnly(Player player)
    {
        if (player == null) return false;
        if (!isLoaded()) return false;
        if (EpicFightUtils.isEpicFightBattleMode(player)) return false;
        return isMoBendsAnimated(player);
    }

    /**
     * Same lookup as in EpicFightUtils: the first method matching name and parameter count,
     * searching up the superclasses.
     */
    private static Method findMethod(Class<?> start, String name, int paramCount)
    {
        Class<?> cur = start;
        while (cur != null)
        {
            for (Method m : cur.getDeclaredMethods())
            {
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
