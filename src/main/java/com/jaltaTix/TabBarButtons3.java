package com.jaltaTix;

/** The business's modules as a list in the SlideHolder menu of template 3. */
public class TabBarButtons3 extends TabBarButtons2 {
}
