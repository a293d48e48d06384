package com.drarenor.app.autoconfigure.merge.processor;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.core.ResolvableType;

/**
 * Wraps a properties bean of type S into its source-app-aware subclass W, built through W's constructor
 * that takes the S bean. S and W are read from the subclass's type arguments.
 */
public class DWSourceAppAwarePropertiesWrapperProcessor<S, W extends S> {

	private final Class<?> sourceType;
	private final Class<?> wrapperType;

	public DWSourceAppAwarePropertiesWrapperProcessor() {
		ResolvableType type = ResolvableType.forClass(getClass()).as(DWSourceAppAwarePropertiesWrapperProcessor.class);
		this.sourceType = type.resolveGeneric(0);
		this.wrapperType = type.resolveGeneric(1);
	}

	/**
	 * True for a bean of type S that is not yet wrapped.
	 */
	public boolean supports(Object bean) {
		return sourceType.isInstance(bean) && !wrapperType.isInstance(bean);
	}

	@SuppressWarnings("unchecked")
	public W wrapper(S bean) throws BeanInitializationException {
		try {
			return (W) BeanUtils.instantiateClass(wrapperType.getConstructor(sourceType), bean);
		} catch (NoSuchMethodException e) {
			throw new BeanInitializationException("cannot wrap " + sourceType.getName() + " into " + wrapperType.getName(), e);
		}
	}
}
