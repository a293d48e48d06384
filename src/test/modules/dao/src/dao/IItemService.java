/*
 * Looks up items by name and answers them as a DWDataSet.
 */
package dao;

import com.drarenor.app.data.DWDataSet;

public interface IItemService {

	DWDataSet find(String name);
}
