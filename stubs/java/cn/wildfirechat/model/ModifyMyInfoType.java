// Stand-in for the wildfirechat IM client SDK, which no registry serves: what a ModifyMyInfoEntry changes.
package cn.wildfirechat.model;

public enum ModifyMyInfoType {
    Modify_DisplayName,
    Modify_Portrait
}
