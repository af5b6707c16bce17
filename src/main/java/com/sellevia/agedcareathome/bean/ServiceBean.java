/*
 * Wraps a ServiceModel as a row of a sectioned list from BaseRecyclerViewAdapterHelper, where a
 * row is either a header carrying a title or an item carrying a model.
 */
package com.sellevia.agedcareathome.bean;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.sellevia.agedcareathome.data.model.ServiceModel;

public class ServiceBean extends SectionEntity<ServiceModel> {
    /**
     * Builds a section row whose isHeader flag and header text come from the arguments, with no
     * model attached.
     */
    public ServiceBean(boolean isHeader, String header) {
        super(isHeader, header);
    }

    /**
     * Builds an item row holding the given model, with isHeader false and no header text.
     */
    public ServiceBean(ServiceModel model){
        super(model);
    }

}
