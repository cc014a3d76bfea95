/*
 * Block item for the same block that is also a GeckoLib animatable, so the item is drawn by a
 * GeckoLib renderer instead of a plain item model. On the client, NeoForge calls initializeClient
 * to collect an extensions object, and that object's getCustomRenderer hands back the renderer it
 * was created with. Like the block entity, the item registers no animation controllers and only
 * keeps an instance cache for GeckoLib.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class EldedorTheLightItem extends BlockItem implements GeoItem {
    
    /**
     * GeckoLib tracks this item's animation state in this cache, created once with the item as its
     * owner.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public EldedorTheLightItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations for item
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // One renderer is built when the extensions object is created and is reused on every
            // getCustomRenderer call, rather than built per draw.
            private final EldedorTheLightItemRenderer renderer = new EldedorTheLightItemRenderer();

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return renderer;
            }
        });
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
