/*
 * Marker module that adds nothing beyond the root init, environment and language calls.
 */
package com.landaren.combo.interf

interface IFontServerModule : IComboModuleInterfaceRoot
