/*
 * find puts the mapper's rows for the name into the dw_item table of a new DWDataSet. When no row
 * matches, that table gets no rows.
 */
package dao;

import com.drarenor.app.data.DWDataSet;

import dao.mapper.ItemMapper;

public class ItemService implements IItemService {

	private final ItemMapper mapper;

	public ItemService(ItemMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public DWDataSet find(String name) {
		DWDataSet dataSet = new DWDataSet();
		dataSet.getTable("dw_item").addAll(mapper.findByName(name));
		return dataSet;
	}
}
