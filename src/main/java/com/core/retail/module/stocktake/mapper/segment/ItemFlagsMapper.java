package com.core.retail.module.stocktake.mapper.segment;

import c.f.e.c.g.n.stocktake.model.ItemFlags;
import com.core.retail.api.inventory.stocktake.model.SettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a kind of stock take as named flags; null for no settings.
 */
public class ItemFlagsMapper {

    public List<ItemFlags> fromSettings(List<SettingItem> settings) {
        if (settings == null) {
            return null;
        }
        List<ItemFlags> flags = new ArrayList<>();
        for (SettingItem setting : settings) {
            ItemFlags flag = new ItemFlags();
            flag.setName(setting.getName());
            flag.setFlag(setting.isEnabled());
            flags.add(flag);
        }
        return flags;
    }
}
