package service;

import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.service.DWServiceDefaultBeanNameGenerator;

/**
 * Prefixes the service's bean name with the id of the app its module belongs to, e.g. "appB.OrderService",
 * so equally named services of merged apps stay apart.
 */
public class DWServiceAppAwareBeanNameGenerator extends DWServiceDefaultBeanNameGenerator {

	@Override
	public String generateBeanName(DWServiceInfo serviceInfo) {
		return DWSourceAppAwareUtils.getSourceAppId(serviceInfo.getModuleName()) + "." + super.generateBeanName(serviceInfo);
	}
}
