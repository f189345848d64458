/*
 * The info module's name and dispatch path, plus operation names for setting language, game
 * version, game parameters and a domain prefix.
 */
package com.torvinor.framework.module.info;

public interface InfoConst {
    String MODULE_NAME = "InfoModule";
    String DISPATCH_PATH = "info";
    String SET_LANGUAGE = "set_language";
    String SET_GAME_VERSION = "set_game_version";
    String SET_GAME_PARAMS = "set_game_parameters";
    String SET_DOMAIN_PREFIX = "set_domain_prefix";
}
