package com.welrora.notices.running;

/**
 * View相关常量接口
 */
public interface IViewConst {
}
