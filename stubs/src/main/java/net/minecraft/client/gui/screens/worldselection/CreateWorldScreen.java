// Stand-in for Minecraft 1.21.1's CreateWorldScreen (not served here).
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
    private final Screen lastScreen;

    /**
     * The game's constructor is private and takes more arguments.
     */
    public CreateWorldScreen(Screen lastScreen) {
        super(Component.translatable("selectWorld.create"));
        this.lastScreen = lastScreen;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
