// Stand-in for the mail library's License class, which no reachable registry serves.
// It always refuses: no licence is ever accepted, so the program runs as the trial.
package com.aspose.email;

import java.io.InputStream;

public class License {

	public void setLicense(InputStream stream) {
	}

	public boolean isLicensed() {
		return false;
	}
}
