/*
 * Declares the operations on a building overlay: destroying it, reading and replacing its
 * BuildingOverlayOptions singly or as a list, its id, visibility and z-index.
 */
package map.core;

import com.amap.api.maps.model.BuildingOverlayOptions;

import java.util.List;

public interface BuildingOverlay {
    void destroy();

    List<BuildingOverlayOptions> getOptionsList();

    void setOptionsList(List<BuildingOverlayOptions> optionsList);

    BuildingOverlayOptions getOptions();

    void setOptions(BuildingOverlayOptions options);

    String getId();

    boolean isVisible();

    void setVisible(boolean visible);

    float getZIndex();

    void setZIndex(float zIndex);
}
