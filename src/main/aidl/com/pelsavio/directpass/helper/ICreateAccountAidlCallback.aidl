package com.pelsavio.directpass.helper;

/** How CreateAccountAidlService tells the sign-up screen that a step of account creation ended. */
interface ICreateAccountAidlCallback {
    void actionPerformed(int id);
}
