package com.drarenor.app.autoconfigure;

import com.alibaba.druid.support.http.StatViewServlet;

/**
 * 自訂DruidStatViewServlet
 */
public class DWStatViewServlet extends StatViewServlet {

}
