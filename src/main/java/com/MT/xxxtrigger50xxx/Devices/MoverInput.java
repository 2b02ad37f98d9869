/*
 * Pulling side of a Mover: it classifies the input location once at construction, and finds and
 * keeps that location's inventory on first use. getStacks lists what the mover could take, either
 * from the slots given by MoverIOCenter.getInSlots or from the two lanes of a belt. removeStack
 * then deducts the taken items from the same slots or lanes. A lever placed on top of the mover
 * sets grabBothOverride, which lets it reach both belt lanes.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Devices.Transport.TrainStation;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MoverInput {
    private Mover mover;
    /**
     * Fixed in the constructor; it does not update if the block at the input location changes
     * later.
     */
    private MoverIOCenter.DeviceIOType type;
    /**
     * Transient, so serialization skips it. Once a non-null inventory is found, nothing in this
     * class clears it.
     */
    private transient Inventory cachedInv = null;
    private boolean grabBothOverride = false;

    public MoverInput(Mover mover){
        setMover(mover);
        setType(MoverIOCenter.determineIOType(mover,mover.getInputLocation()));
        // A lever on top of the mover lets it take from both belt lanes
        if (mover.getLocation().getBlock().getRelative(BlockFace.UP).getType().equals(Material.LEVER)){
            setGrabBothOverride(true);
        }
    }

    public Mover getMover() {
        return mover;
    }

    public void setMover(Mover mover) {
        this.mover = mover;
    }

    public MoverIOCenter.DeviceIOType getType() {
        return type;
    }

    public void setType(MoverIOCenter.DeviceIOType type) {
        this.type = type;
    }

    /**
     * Resolves the inventory in order: a Device for crafter, auto-device and assembler types; the
     * station's own inventory; then a nearby chest minecart. After that it tries an
     * ElectricFurnace's active inventory, and finally any block state that holds an inventory. A
     * null result is not cached, so the next call searches again.
     */
    public Inventory getInventory(){
        if (cachedInv !=null){
            return cachedInv;
        }

        if (type.equals(MoverIOCenter.DeviceIOType.CRAFTER)){
            return cachedInv = Device.getDevice(mover.getInputLocation()).getInventory();
        }
        if (type.equals(MoverIOCenter.DeviceIOType.AUTODEVICE)){
            return cachedInv = Device.getDevice(mover.getInputLocation()).getInventory();
        }
        if (type.equals(MoverIOCenter.DeviceIOType.ASSEMBLER)) {
            return cachedInv = Device.getDevice(mover.getInputLocation()).getInventory();
        }
        if (type.equals(MoverIOCenter.DeviceIOType.TRAIN_STATION)){
            TrainStation station = (TrainStation) Device.getDevice(mover.getInputLocation());
            return cachedInv = station.getInventory();
        }
        if (type.equals(MoverIOCenter.DeviceIOType.STORAGE_CART)){
            // Looks in a box extending one block each way from the input location and takes the
            // first chest minecart found. With none, the search falls through to the device and
            // block checks below.
            for (Entity entity : mover.getInputLocation().getWorld().getNearbyEntities(mover.getInputLocation(),1,1,1)){
                if (entity.getType().equals(EntityType.MINECART_CHEST)){
                    StorageMinecart cart = (StorageMinecart) entity;
                    return cachedInv = cart.getInventory();
                }
            }
        }
        Device device = Device.getDevice(mover.getInputLocation());
        if (device instanceof ElectricFurnace furnace){
            return cachedInv = furnace.getActiveInventory();
        }
        BlockState state = mover.getInputLocation().getBlock().getState();
        if (state instanceof BlockInventoryHolder){
            BlockInventoryHolder holder = (BlockInventoryHolder) state;
            return cachedInv = holder.getInventory();
        }
        return null;
    }

    /**
     * True when the belt runs in a different direction from the mover's facing, e.g. a belt
     * heading NORTH under a mover facing EAST.
     */
    private boolean isGrabber(Belt belt){
        boolean isGrabber = false;
        Directional facing = (Directional) mover.getLocation().getBlock().getBlockData();
        if (!belt.getDirection().equals(facing.getFacing())){
            isGrabber = true;
        }
        return isGrabber;
    }

    /**
     * For inventories, returns each valid stack in the input slots that passes the mover's
     * filters. For a belt, returns each lane stack whose position lies within 1.08 of the mover's
     * centre, or within 1.33 when the mover faces up or down or has the lever override. Example: a
     * lane 1.2 away is taken only in that wider case.
     */
    public ArrayList<ItemStack> getStacks(){
        ArrayList<ItemStack> stacks = new ArrayList<>();
        if (!this.getType().equals(MoverIOCenter.DeviceIOType.BELT)){
            for (int slot : MoverIOCenter.getInSlots(this)){
                // Fetched per slot, but it costs only a field read after the first lookup.
                Inventory inv = this.getInventory();
                ItemStack slotStack = inv.getItem(slot);
                if (TUItems.isValid(slotStack)){
                    if (!mover.hasFilters()){
                        stacks.add(slotStack);
                    }
                    else {
                        if (mover.isFilterItem(slotStack)){
                            stacks.add(slotStack);
                        }
                    }
                }
            }
            return stacks;
        }
        else{
            // No belt at the input location gives an empty list.
            Belt belt = Belt.getBelt(mover.getInputLocation());
            if (belt == null){
                return stacks;
            }
            boolean isVertical = false;
            if (mover.getFacing().equals(BlockFace.DOWN) || mover.getFacing().equals(BlockFace.UP) || this.isGrabBothOverride()){
                isVertical = true;
            }

            if (belt.getRightStack() != null){
                Location center = TUMaths.centerLocation(mover.getLocation(),0);
                if (center.distance(belt.getRightLocation())<=1.08 || (isVertical && center.distance(belt.getRightLocation())<=1.33)){
                    if (!mover.hasFilters()){
                        stacks.add(belt.getRightStack());
                    }
                    else {
                        if (mover.isFilterItem(belt.getRightStack())){
                            stacks.add(belt.getRightStack());
                        }
                    }
                }
            }
            if (belt.getLeftStack() != null){
                Location center = TUMaths.centerLocation(mover.getLocation(),0);
                if (center.distance(belt.getLeftLocation())<=1.08 || (isVertical && center.distance(belt.getLeftLocation())<=1.33)){
                    if (!mover.hasFilters()){
                        stacks.add(belt.getLeftStack());
                    }
                    else {
                        if (mover.isFilterItem(belt.getLeftStack())){
                            stacks.add(belt.getLeftStack());
                        }
                    }
                }
            }
        }
        return stacks;
    }

    /**
     * For inventories, walks the input slots and takes up to amount from stacks equal to item
     * apart from count. Example: amount 10 with matching stacks of 4 then 8 empties the first
     * slot, leaving 6 still to take, then sets the second slot to 2. For a belt, one whole lane
     * stack is cleared, whatever the amount.
     */
    public void removeStack(ItemStack item, int amount){
        if (!getType().equals(MoverIOCenter.DeviceIOType.BELT)){
            Inventory inventory = this.getInventory();
            // Both sides are set to a count of 1 so that equals compares type and meta but ignores
            // how many are stacked.
            ItemStack removeItem = item.clone();
            removeItem.setAmount(1);
            for (int i : MoverIOCenter.getInSlots(this)){
                if (amount <= 0){
                    break;
                }
                if (inventory.getItem(i) != null && !inventory.getItem(i).getType().equals(Material.AIR)){
                    ItemStack comparingItem = inventory.getItem(i).clone();
                    comparingItem.setAmount(1);
                    if (!comparingItem.equals(removeItem)){
                        continue;
                    }
                    int amountInStack = inventory.getItem(i).getAmount();
                    if (amountInStack>amount){
                        ItemStack newItem = inventory.getItem(i);
                        newItem.setAmount(amountInStack-amount);
                        inventory.setItem(i,newItem);
                        amount = 0;
                    }
                    else {
                        amount-=amountInStack;
                        // Writing an AIR stack empties the slot once its whole count has been
                        // taken.
                        inventory.setItem(i,new ItemStack(Material.AIR));
                    }
                }
            }
        }
        else{
            Belt belt = Belt.getBelt(mover.getInputLocation());
            boolean isGrabber = this.isGrabber(belt);
            boolean isVertical = false;

            if (mover.getFacing().equals(BlockFace.DOWN) || mover.getFacing().equals(BlockFace.UP) || this.isGrabBothOverride()){
                isVertical = true;
            }

            boolean grabLeft = false;
            boolean grabRight = false;
            // A grabber takes only the lane nearer the mover's centre; when the two distances are
            // equal, the right lane is chosen.
            if (isGrabber){
                Location center = TUMaths.centerLocation(mover.getLocation(),0);
                if (center.distance(belt.getLeftLocation()) < center.distance(belt.getRightLocation())){
                    grabLeft = true;
                }
                else {
                    grabRight = true;
                }
            }

            // Read as: lane present, and either (non-grabber or nearer lane, and similar) or
            // (vertical, and similar). Returning after clearing the left lane means a single call
            // clears at most one lane, with the left lane checked first.
            if (belt.getLeftStack() != null && ((!isGrabber || (isGrabber && grabLeft)) && (belt.getLeftStack().isSimilar(item)) || (isVertical && belt.getLeftStack().isSimilar(item)))){
                belt.setLeftStack(null);
                return;
            }
            if (belt.getRightStack() != null && ((!isGrabber || (isGrabber && grabRight)) && (belt.getRightStack().isSimilar(item)) || (isVertical && belt.getRightStack().isSimilar(item)))){
                belt.setRightStack(null);
            }
        }
    }

    public boolean isGrabBothOverride() {
        return grabBothOverride;
    }

    public void setGrabBothOverride(boolean grabBothOverride) {
        this.grabBothOverride = grabBothOverride;
    }
}
