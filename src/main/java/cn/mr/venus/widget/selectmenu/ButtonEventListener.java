package cn.mr.venus.widget.selectmenu;

/**
 * Events of a SectorMenuButton. Index 0 is the main button, 1.. the buttons it fans out.
 */
public interface ButtonEventListener {
    void onButtonClicked(int index);

    void onExpand();

    void onCollapse();
}
