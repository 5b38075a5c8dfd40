/*
 * Empty package-private class with no members or behaviour.
 */
package com.jalterex.femlibrary;

class Placeholder {
	
}
