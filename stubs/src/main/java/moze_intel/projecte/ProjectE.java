package moze_intel.projecte;

import java.lang.reflect.Field;
import java.util.List;

import moze_intel.projecte.gameObjs.block_entities.PedestalBlockEntity;
import moze_intel.projecte.gameObjs.blocks.Pedestal;
import moze_intel.projecte.gameObjs.items.rings.TimeWatch;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.*;
import net.neoforged.fml.common.Mod;

/** A stand-in for the ProjectE mod, as a server would have it installed: the Watch of Flowing Time and the pedestal. */
@Mod("projecte")
public final class ProjectE {

	public static final DataComponentType<Boolean> ACTIVE =
			BuiltInRegistries.DATA_COMPONENT_TYPE.register("projecte:active", new DataComponentType<>());

	public static final Item WATCH = BuiltInRegistries.ITEM.register("projecte:watch_of_flowing_time", new TimeWatch());

	public static final Block PEDESTAL = BuiltInRegistries.BLOCK.register("projecte:dm_pedestal", new Pedestal());

	public static final BlockEntityType<PedestalBlockEntity> PEDESTAL_TYPE = new BlockEntityType<>();

	/** The level's own bound tickers within 4 blocks of a position, read as the mod reads them. */
	public static List<TickingBlockEntity> tickersNear(Level level, BlockPos at) {
		try {
			Field field = Level.class.getDeclaredField("blockEntityTickers");
			field.setAccessible(true);
			return ((List<?>) field.get(level)).stream().map(TickingBlockEntity.class::cast)
					.filter(t -> Math.abs(t.getPos().getX() - at.getX()) <= 4 && Math.abs(t.getPos().getY() - at.getY()) <= 4
							&& Math.abs(t.getPos().getZ() - at.getZ()) <= 4 && !t.getPos().equals(at))
					.toList();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
