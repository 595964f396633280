package cn.calsarix.mm.app.model;

/**
 * A cell of the mine panel: an image resource and a name, as {@link BaseUiModel}.
 */
public class MineModel extends BaseUiModel {

    public MineModel(int imgId, String name) {
        super(imgId, name);
    }

    public int getImgId() {
        return getResouse();
    }
}
