package info.cc.utils;

/**
 * 混淆时不混淆此类中的内容
 */
public interface NotConfusion {
}
