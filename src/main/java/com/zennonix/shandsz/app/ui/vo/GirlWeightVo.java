package com.zennonix.shandsz.app.ui.vo;

/**
 * Adds nothing. It is a distinct type only to keep these rows apart.
 */
public class GirlWeightVo extends BabyWHOVo {

}
