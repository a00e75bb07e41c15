// Stand-in for the LinkedIn SDK's API listener (its obfuscated name): the sign-in service is not rebuilt.
package com.linkedin.platform.a;

import com.linkedin.platform.errors.LIApiError;

public interface a {
    void a(b response);

    void a(LIApiError error);
}
