// Stand-in for Minecraft 1.21.1's InteractionResultHolder (not served here).
package net.minecraft.world;

public record InteractionResultHolder<T>(InteractionResult result, T object) {
    public static <T> InteractionResultHolder<T> success(T object) { return new InteractionResultHolder<>(InteractionResult.SUCCESS, object); }

    public static <T> InteractionResultHolder<T> pass(T object) { return new InteractionResultHolder<>(InteractionResult.PASS, object); }

    public static <T> InteractionResultHolder<T> fail(T object) { return new InteractionResultHolder<>(InteractionResult.FAIL, object); }

    /**
     * The real class also has getObject(); here only object() reads the value.
     */
    public InteractionResult getResult() { return result; }
}
