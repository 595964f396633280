/*
 * Declares an empty public class with no fields or methods.
 */
package cn.calsarix.mm.app.utils.managerpermmision;

public class XiaoMiPermmtion {

}
