package com.pelvilio.base.pines;

import com.pelvilio.base.config.AppConfig.PopoverMode;
import com.pelvilio.base.config.AppConfig.ResourceKind;

import java.io.Serializable;

/**
 * - Comparable permite ordenar por valor "order" asc.
 */

public class Pin implements Serializable, Comparable
{

	public int order = 0;

	public String title, subtitle;

	public int iconResource;

	public String resourceUrl;

	public ResourceKind resourceKind;

	public PopoverMode pinType = PopoverMode.undefined;
	
	public String icon, iconLibrary;
	
	public int iconKind;


	/**
	 *
	 * @param iconResource icono en recursos drawable
	 * @param urlResource url del recurso
	 * @param order orden de aparicion en listado pines.
	 */
	public Pin(String titulo, String subtitulo, int iconResource, String urlResource, int order, ResourceKind resourceKind, PopoverMode pinType, String iconPath, String iconslibrary, int icon_kind) {
		this.title = titulo;
		this.subtitle = subtitulo;
		this.iconResource = iconResource;
		this.resourceUrl = urlResource;
		this.order = order;
		this.resourceKind = resourceKind;
		this.pinType = pinType;
		this.icon = iconPath;
		this.iconLibrary = iconslibrary;
		this.iconKind = icon_kind;
	}
	

	/**
	 * Comparación formula: 1. order, si no el caso, 2. nombre (title)
	 * Ordenado de menor a mayor indice order pin.
	 * Pines sin order, quedan al principio (ordenados por titulo)
	 */
	@Override
	public int compareTo(Object pin) {
		// Throws ClassCastException for anything that is not a Pin.
		Pin pinComparar = (Pin) pin;
		// Pins with order <= 0 sort before all positive orders. For example, orders 3, 0, 1, -1
		// sort as the two non-positive pins (by title), then 1, then 3.
		if (order > 0 && pinComparar.order <=0) {
			return 1;
		}
		else if (order <= 0 && pinComparar.order >0) {
			return -1;
		} else if(order <= 0){
			// Two non-positive orders fall back to title, so title must not be null.
			return title.compareTo(pinComparar.title);
		}else if(pinComparar.order <= 0){
			return title.compareTo(pinComparar.title);
		}else if (this.order < pinComparar.order) {
			return -1;
		}
		else if (this.order > pinComparar.order) {
			return 1;
		}
		// Equal positive orders are ordered by title.
		return title.compareTo(pinComparar.title);
	}
}
