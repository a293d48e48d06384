/*
 * MyBatis query for the dw_item rows whose name matches exactly, in id order, with one row map per
 * row.
 */
package dao.mapper;

import com.drarenor.app.data.DWRowHashMap;

import java.util.List;

import org.apache.ibatis.annotations.Select;

public interface ItemMapper {

	@Select("SELECT id, name, created FROM dw_item WHERE name = #{name} ORDER BY id")
	List<DWRowHashMap> findByName(String name);
}
