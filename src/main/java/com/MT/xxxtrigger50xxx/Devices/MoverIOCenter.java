/*
 * Decides what kind of endpoint a mover is attached to, and which inventory slots the mover may
 * pull from or push into for that kind. determineIOType first checks for a registered Device at
 * the location by name, and only then falls back to the block's material. getInSlots serves the
 * pulling side (MoverInput), and getDynamicSlots serves the inserting side (MoverOutput). For most
 * types the insert slots are stored on the output after the first call and reused. Furnace, blast
 * furnace and smoker are recomputed on every call, because their slot depends on the item being
 * inserted.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.PetroleumEngine;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Boiler;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.ItemStack;

public class MoverIOCenter {
    /**
     * Kinds of block or device a mover can read from or write to; DISPENSER also covers droppers,
     * and STORAGE_CART means a chest minecart on a rail.
     */
    enum DeviceIOType{
        BELT,
        CHEST,
        FURNACE,
        CRAFTER,
        DOUBLE_CHEST,
        TRAPPED_CHEST,
        AUTODEVICE,
        ASSEMBLER,
        DISPENSER,
        BARREL,
        SMOKER,
        BLAST_FURNACE,
        HOPPER,
        TRAIN_STATION,
        STORAGE_CART
    }

    /**
     * Name checks run before material checks, so a device named "Auto Smelter" on a FURNACE block
     * yields AUTODEVICE, not FURNACE. Names are matched as substrings in this order, so "Auto
     * Crafter" yields CRAFTER.
     */
    public static DeviceIOType determineIOType(Mover mover, Location loc){
        Material material = loc.getBlock().getType();

        if (!material.equals(Material.AIR)){
            Device device  = Device.getDevice(loc);
            if (device != null){
                if (device.deviceName.contains("Crafter")){
                    return DeviceIOType.CRAFTER;
                }
                else if (device.deviceName.contains("Item Forge")){
                    return DeviceIOType.CRAFTER;
                }
                else if (device.deviceName.contains("Auto") || device.isUsingAutoUI()){
                    return DeviceIOType.AUTODEVICE;
                }
                else if (device.deviceName.contains("Basic Assembler")
                        || device.deviceName.contains("Advanced Assembler")){
                    return  DeviceIOType.ASSEMBLER;
                }
                else if (device.deviceName.contains("Train Station")){
                    return  DeviceIOType.TRAIN_STATION;
                }
            }
            // Reached either with no device at the location, or with a device whose name matched
            // none of the checks above.
            if (material.equals(Material.FURNACE)){
                return DeviceIOType.FURNACE;
            }
            if (material.equals(Material.BLAST_FURNACE)){
                return DeviceIOType.BLAST_FURNACE;
            }
            if (material.equals(Material.SMOKER)){
                return DeviceIOType.SMOKER;
            }
            else if (material.equals(Material.CHEST)){
                // A CHEST material implies a Chest block state; its inventory is a
                // DoubleChestInventory when the chest is joined to a neighbour.
                Chest chest = (Chest) loc.getBlock().getState();
                if (chest.getInventory() instanceof DoubleChestInventory){
                    return DeviceIOType.DOUBLE_CHEST;
                }
                else {
                    return DeviceIOType.CHEST;
                }
            }
            else if(material.equals(Material.TRAPPED_CHEST)){
                return DeviceIOType.TRAPPED_CHEST;
            }
            else if(material.equals(Material.BARREL)){
                return DeviceIOType.BARREL;
            }
            else if (material.equals(Material.HOPPER)){
                return DeviceIOType.HOPPER;
            }
            else if (material.equals(Material.DISPENSER) || material.equals(Material.DROPPER)){
                return DeviceIOType.DISPENSER;
            }
            else if (material.toString().contains("CARPET")){
                return DeviceIOType.BELT;
            }
            else if (material.toString().contains("RAIL")){
                return DeviceIOType.STORAGE_CART;
            }
        }
        // Air and any unmatched block give null, which callers must handle before calling equals
        // on the type.
        return null;
    }

    /**
     * Slots a mover may take items from, collected by independent type checks; the input's type
     * must be non-null because every check calls equals on it. An unmatched type gives an empty
     * list.
     */
    public static ArrayList<Integer> getInSlots(MoverInput input){
        ArrayList<Integer> slots = new ArrayList<>();
        if ((input.getType().equals(MoverIOCenter.DeviceIOType.CHEST)
                || input.getType().equals(DeviceIOType.DOUBLE_CHEST)
                || input.getType().equals(DeviceIOType.TRAPPED_CHEST)
                || input.getType().equals(DeviceIOType.BARREL)
                || input.getType().equals(DeviceIOType.HOPPER)
                || input.getType().equals(DeviceIOType.STORAGE_CART))
                && input.getInventory() != null){
            for (int i = 0; i<input.getInventory().getSize();i++){
                slots.add(i);
            }
        }
        // 36 slots, 18 through 53, the same range used for inserting into a station.
        if (input.getType().equals(DeviceIOType.TRAIN_STATION)){
            for (int i = 18; i<=53;i++){
                slots.add(i);
            }
        }
        // A plain furnace gives up only its result slot (2). A Boiler or CombustionGenerator on a
        // furnace block gives up slot 1 instead, which is the fuel slot in a furnace inventory.
        if (input.getType().equals(DeviceIOType.FURNACE)){
            boolean useDefault = true;
            Device device = Device.getDevice(input.getMover().getInputLocation());
            if (device != null && device instanceof Boiler){
                slots.add(1);
                useDefault = false;
            }
            if (device != null && device instanceof CombustionGenerator){
                slots.add(1);
                useDefault = false;
            }
            if (useDefault){
                slots.add(2);
            }
        }
        // A PetroleumEngine on a blast furnace returns an empty list, so nothing is pulled from
        // it. This must come before the next check, which would otherwise add slot 2.
        if (input.getType().equals(DeviceIOType.BLAST_FURNACE)) {
            Device device = Device.getDevice(input.getMover().getInputLocation());
            if (device != null && device instanceof PetroleumEngine) {
                return slots;
            }
        }
        if(input.getType().equals(DeviceIOType.SMOKER) || input.getType().equals(DeviceIOType.BLAST_FURNACE)){
            slots.add(2);
        }
        // Three output slots, 15 to 17, shared by crafters and assemblers.
        if (input.getType().equals(DeviceIOType.CRAFTER) || input.getType().equals(DeviceIOType.ASSEMBLER)){
            slots.add(15);
            slots.add(16);
            slots.add(17);
        }
        // Nine slots, 18 through 26.
        if (input.getType().equals(DeviceIOType.AUTODEVICE)){
            for (int i = 18; i<=26;i++){
                slots.add(i);
            }
        }
        // The whole 3x3 grid, slots 0 to 8.
        if (input.getType().equals(DeviceIOType.DISPENSER)){
            for (int i = 0; i<9;i++){
                slots.add(i);
            }
            return slots;
        }
        return slots;
    }

    /**
     * Slots the item may be inserted into. Cached lists are reused except for furnace types, whose
     * answer depends on the item. Example: in a furnace, an item that is a fuel source but not
     * cookable or raw gives [1], an item that is both fuel and cookable gives [1, 0], and one that
     * is neither gives [].
     */
    public static ArrayList<Integer> getDynamicSlots(ItemStack itemToAdd, MoverOutput output){
        if ((output.getCachedDynamicSlots() != null) && !output.getType().equals(DeviceIOType.FURNACE) && !output.getType().equals(DeviceIOType.BLAST_FURNACE) && !output.getType().equals(DeviceIOType.SMOKER)){
            return output.getCachedDynamicSlots();
        }

        ArrayList<Integer> slots = new ArrayList<>();
        if (output.getType().equals(DeviceIOType.BLAST_FURNACE)){
            if (TUItems.isFuelSource(itemToAdd)){
                slots.add(1);
            }
            // Blast furnaces accept smeltables, furnaces accept cookable or raw items, and smokers
            // accept only raw items into input slot 0.
            if (TUItems.isSmeltable(itemToAdd)){
                slots.add(0);
            }
        }
        if (output.getType().equals(DeviceIOType.FURNACE)){
            if (TUItems.isFuelSource(itemToAdd)){
                slots.add(1);
            }
            if (TUItems.isCookable(itemToAdd) || TUItems.isRaw(itemToAdd.getType())){
                slots.add(0);
            }
        }
        if(output.getType().equals(DeviceIOType.SMOKER)){
            if (TUItems.isFuelSource(itemToAdd)){
                slots.add(1);
            }
            if (TUItems.isRaw(itemToAdd.getType())){
                slots.add(0);
            }
        }
        // Container types take every slot; with no inventory found, the list stays empty.
        if ((output.getType().equals(DeviceIOType.CHEST)
                || output.getType().equals(DeviceIOType.DOUBLE_CHEST)
                || output.getType().equals(DeviceIOType.TRAPPED_CHEST)
                || output.getType().equals(DeviceIOType.BARREL)
                || output.getType().equals(DeviceIOType.HOPPER)
                || output.getType().equals(DeviceIOType.STORAGE_CART))
                && output.getInventory() != null){
            for (int i = 0; i<output.getInventory().getSize();i++){
                slots.add(i);
            }
        }
        // The top-left 3x3 of a 9-wide grid: rows start at 0, 9 and 18, giving columns 0 to 2 of
        // each row.
        if (output.getType().equals(DeviceIOType.CRAFTER)|| output.getType().equals(DeviceIOType.ASSEMBLER)){
            slots.add(0);
            slots.add(1);
            slots.add(2);
            slots.add(9);
            slots.add(10);
            slots.add(11);
            slots.add(18);
            slots.add(19);
            slots.add(20);
        }
        if (output.getType().equals(DeviceIOType.AUTODEVICE)){
            for (int i = 0; i<=8;i++){
                slots.add(i);
            }
        }
        if (output.getType().equals(DeviceIOType.TRAIN_STATION)){
            for (int i = 18; i<=53;i++){
                slots.add(i);
            }
        }
        if (output.getType().equals(DeviceIOType.DISPENSER)){
            for (int i = 0; i<=8;i++){
                slots.add(i);
            }
        }
        // Stored even when empty, and later calls for non-furnace types return it unchanged, so
        // the chest size read here stays fixed for that output.
        output.setCachedDynamicSlots(slots);
        return output.getCachedDynamicSlots();
    }

    /**
     * True only for CHEST, DOUBLE_CHEST and TRAIN_STATION; every other type, including
     * TRAPPED_CHEST and BARREL, gives false.
     */
    public static boolean isContainer(DeviceIOType type){
        if (type.equals(MoverIOCenter.DeviceIOType.CHEST)
                || type.equals(DeviceIOType.DOUBLE_CHEST)
                || type.equals(DeviceIOType.TRAIN_STATION)){
            return true;
        }
        else {
            return false;
        }
    }
}
